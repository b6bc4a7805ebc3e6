/*
 * Parses the balance and one month's point records in the constructor, turning each object in
 * "list" into a PointData whose missing keys fall back to the optInt and optString defaults.
 */
package com.brinetor.mobile.wom.points.comm;

import com.brinetor.mobile.points.bean.PointData;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * allCount (wobei balance, as text) and list:[{type, content, time, count}].
 */
public class MyPointsListResBean extends BaseResponseBean {
	private String allCount;
	/** Never null. */
	private List<PointData> dataList = new ArrayList<PointData>();

	public MyPointsListResBean(String jsonStr) {
		super(jsonStr);
		JSONObject json = getJson();
		// With no allCount key the balance reads as "0", so callers can show it without a null
		// check.
		allCount = json.optString("allCount", "0");
		JSONArray array = json.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// Entries that are not objects are skipped, so dataList may hold fewer items than
				// the array.
				if (obj == null) {
					continue;
				}
				PointData data = new PointData();
				data.type = obj.optInt("type");
				data.content = obj.optString("content");
				data.time = obj.optString("time");
				data.count = obj.optString("count");
				dataList.add(data);
			}
		}
	}

	public List<PointData> getDataList() {
		return dataList;
	}

	public String getAllCount() {
		return allCount;
	}
}
