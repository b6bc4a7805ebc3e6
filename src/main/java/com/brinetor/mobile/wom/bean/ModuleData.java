package com.brinetor.mobile.wom.bean;

import java.io.Serializable;

/**
 * 首页功能模块。
 */
public class ModuleData implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 排序 */
	public int index;
	/** 模块类型，见 MainModuleFactory */
	public int type;
	public String name;
	public String descr;
	/** 图标地址 */
	public String img;
	/** 1 需要登录 */
	public int flag;
	public String url;
	/** 补齐网格用的空格子 */
	public boolean isEmptyData;
	/** 是否显示红点 */
	public boolean redFlag;
	/** 未知类型时的提示 */
	public String tip;

	public ModuleData() {
	}
}
