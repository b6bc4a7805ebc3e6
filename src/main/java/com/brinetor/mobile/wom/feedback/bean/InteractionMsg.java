package com.brinetor.mobile.wom.feedback.bean;

/**
 * 反馈会话中的一条消息
 */
public class InteractionMsg {
	/** 客服回复 */
	public static final int TYPE_REPLY = 1;
	/** 用户反馈 */
	public static final int TYPE_USER = 2;

	public int type;
	public String msg;
	public String dateStr;

	public InteractionMsg(int type, String msg, String dateStr) {
		this.type = type;
		this.msg = msg;
		this.dateStr = dateStr;
	}
}
