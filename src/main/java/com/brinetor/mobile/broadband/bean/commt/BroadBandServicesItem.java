/*
 * Plain grid-cell model read by BbServicesAdapter, which blanks the cell when isEmptyData is set
 * or moduleType has no icon.
 */
package com.brinetor.mobile.broadband.bean.commt;

/**
 * 宽带服务首页的一个功能格子。moduleType: 1 提速, 3 报障, 5 处理进度, 7 续约宽带, -1 空白占位。
 */
public class BroadBandServicesItem {
	public String moduleName;
	public int moduleType;
	public String descr;
	/** 右上角角标文字，为空时不显示 */
	public String topTip;
	/** 空白格子，不响应点击 */
	public boolean isEmptyData;

	public BroadBandServicesItem() {
	}
}
