/*
 * Parses the video page answer once, in the constructor, into a banner image path and a list of
 * VideoItem objects, one for each object in the "list" array.
 */
package com.brinetor.mobile.wom.module.video.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys: "bImg" banner image URL, "list" the video apps.
 */
public class WoVideoResponse extends BaseResponseBean {

	private String bImg;
	private List<VideoItem> videoItems = new ArrayList<VideoItem>();

	public WoVideoResponse(String jsonStr) {
		super(jsonStr);
		JSONObject jo = getJson();
		// null, not "", when absent: Picasso refuses an empty path.
		String img = jo.optString("bImg");
		bImg = img.length() == 0 ? null : img;
		// A missing or non-array "list" leaves videoItems empty, and entries that are not objects
		// are skipped.
		JSONArray ja = jo.optJSONArray("list");
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.optJSONObject(i);
				if (item != null) {
					videoItems.add(new VideoItem(item));
				}
			}
		}
	}

	public String getbImg() {
		return bImg;
	}

	/** Never null; the caller clears and refills it in place. */
	public List<VideoItem> getVideoItems() {
		return videoItems;
	}
}
