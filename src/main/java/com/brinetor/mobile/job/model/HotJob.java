/*
 * Plain public-field holder for one hot job with no logic; menuID maps a share-way type to a menu
 * id.
 */
package com.brinetor.mobile.job.model;

import java.util.Map;

/**
 * 热门任务（活动）。menuID：分享方式类型 -> 菜单 id。
 */
public class HotJob {
	public String aid;
	public String na;
	public String con;
	public String ti;
	public String nu;
	public boolean iz;
	public String st;
	public int ty;
	public String ur;
	public String img;
	public Map<String, String> menuID;

	public HotJob() {
	}
}
