/*
 * Reads gnum and pnum after base parsing; missing or non-numeric values become 0 through optInt.
 */
package com.brinetor.mobile.wom.bean.comm;

/**
 * 侧边栏返回: gnum 未使用奖品数, pnum 沃贝数
 */
public class MainGiftInfoResBean extends BaseResponseBean {
	private int giftsNum;
	private int pointsNum;

	public MainGiftInfoResBean(String jsonStr) {
		super(jsonStr);
		giftsNum = getJson().optInt("gnum");
		pointsNum = getJson().optInt("pnum");
	}

	public int getGiftsNum() {
		return giftsNum;
	}

	public int getPointsNum() {
		return pointsNum;
	}
}
