package com.brinetor.mobile.wom.bean.event;

/**
 * @ClassName UpDateWoBeiNumEvent
 * @Description 领取我呗红包之后发送这个事件，用来更新用户可用的我呗数量
 */
public class UpDateWoBeiNumEvent {
}
