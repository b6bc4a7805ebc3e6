/*
 * One eagerly created instance per process holds public flags, counters and ids that screens read
 * and write directly. Everything returns to its default when the process restarts.
 */
package com.brinetor.mobile.wom.db;

/**
 * 进程内共享的状态标志。
 */
public class SingletonData {
	private static final SingletonData INSTANCE = new SingletonData();

	/** 登录状态是否改变 */
	public boolean loginStateChanged = false;
	/** 自动登录是否已结束 */
	public boolean mAutoLoginComplete = false;
	/** 任务红点 */
	public boolean jobFlag = false;
	/** 套餐数据是否需要刷新 */
	public boolean mealFlag = false;
	/** 未使用礼包数是否改变 */
	public boolean notUsedGiftCountChanged = false;
	/** 是否读过新消息 */
	public boolean readNewMessageFlag = false;
	/** 是否显示意见反馈的"新"标记 */
	public boolean showFeedbackNewImg = false;
	public int notUsedGiftCount = 0;
	public int pointsCount = 0;
	/** 跳转来源的菜单 id */
	public String jumpMenuId;
	public String ScrollCode;

	private SingletonData() {
	}

	public static SingletonData getInstance() {
		return INSTANCE;
	}
}
