package com.brinetor.mobile.wom.bean;

/**
 * 空事件：让每个 BaseActivity 子类都有 onEvent 订阅方法（EventBus 要求）。不会被发送。
 */
public class DefaultEvent {
}
