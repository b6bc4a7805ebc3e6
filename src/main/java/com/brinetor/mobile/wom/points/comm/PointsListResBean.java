/*
 * Parses any list answer of the points area in one pass: each "list" object yields one ActiData,
 * one ActiGiftData and one GiftData, so the three lists always have the same length and matching
 * indexes. Keys missing from an entry become empty strings, 0 or 0L through the opt methods.
 */
package com.brinetor.mobile.wom.points.comm;

import com.brinetor.mobile.points.bean.ActiData;
import com.brinetor.mobile.points.bean.ActiGiftData;
import com.brinetor.mobile.points.bean.GiftData;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list answer of the points area: every "list" entry is parsed as activities ({id, addr, name, state, startTime, note}),
 * activity gifts ({id, img, name, points, countdown, stime}) and user gifts ({fn, imgUrl, name, state, time}); the caller
 * reads the list that matches its request. The user gift time must be "yyyy-MM-dd HH:mm:ss".
 */
public class PointsListResBean extends BaseResponseBean {
	/** Never null. */
	public List<ActiData> actiList = new ArrayList<ActiData>();
	public List<ActiGiftData> giftList = new ArrayList<ActiGiftData>();
	public List<GiftData> myGiftList = new ArrayList<GiftData>();

	public PointsListResBean(String jsonStr) {
		super(jsonStr);
		JSONArray array = getJson().optJSONArray("list");
		// The null check inside the loop condition ends the loop at once when "list" is absent,
		// leaving all three lists empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			ActiData a = new ActiData();
			a.id = obj.optString("id");
			a.addr = obj.optString("addr");
			a.name = obj.optString("name");
			a.state = obj.optInt("state");
			a.startTime = obj.optString("startTime");
			a.note = obj.optString("note");
			actiList.add(a);
			ActiGiftData g = new ActiGiftData();
			// The gift entries reuse the id, name and state already read for the activity instead
			// of reading them again.
			g.id = a.id;
			g.img = obj.optString("img");
			g.name = a.name;
			g.points = obj.optInt("points");
			g.countdown = obj.optLong("countdown");
			g.stime = obj.optString("stime");
			giftList.add(g);
			GiftData m = new GiftData();
			m.fn = obj.optString("fn");
			m.imgUrl = obj.optString("imgUrl");
			m.name = a.name;
			m.state = a.state;
			m.time = obj.optString("time");
			myGiftList.add(m);
		}
	}
}
