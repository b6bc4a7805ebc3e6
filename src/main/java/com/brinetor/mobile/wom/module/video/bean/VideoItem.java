/*
 * Value object for one entry of the video app grid, read once from a server JSON object and then
 * only read through getters.
 */
package com.brinetor.mobile.wom.module.video.bean;

import org.json.JSONObject;

/**
 * One video app of the 沃视界 grid. order "1" = the user has ordered it; pack is the app's
 * package, t_url its web version.
 */
public class VideoItem {
	private String code;
	private String name;
	private String t_url;
	private String order;
	private String pack;
	private String img;

	/**
	 * Each field comes from optString, so a missing key becomes "" and no getter returns null; the
	 * grid relies on this for img.
	 */
	public VideoItem(JSONObject jo) {
		code = jo.optString("code");
		name = jo.optString("name");
		t_url = jo.optString("t_url");
		order = jo.optString("order");
		pack = jo.optString("pack");
		img = jo.optString("img");
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getT_url() {
		return t_url;
	}

	public String getOrder() {
		return order;
	}

	public String getPack() {
		return pack;
	}

	/** Icon URL of the grid cell; "" when absent. */
	public String getImg() {
		return img;
	}
}
