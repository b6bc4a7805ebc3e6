/*
 * Plain serializable holder for one ad banner entry, filled field by field by a response parser
 * such as ReminderResBean.
 */
package com.brinetor.mobile.wom.bean;

import java.io.Serializable;

/**
 *wom广告条数据 
 */
public class AdData implements Serializable {
	private static final long serialVersionUID = 3290204580195434745L;
    /**广告图片地址*/
	public String imgUrl;
	/** 广告数目*/
	public int no;
	 /** 广告url*/
	public String url;
	 /** 广告类型*/
	public int type;
	 /** 广告位置*/
	public int flag;
	 /** 移动类型（1，代表移动用户，-1，代表非移动用户*/
	public int mt;
}
