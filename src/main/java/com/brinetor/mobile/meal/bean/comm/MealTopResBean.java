/*
 * Reads the answer's "list" array as strings in server order; a missing array leaves list empty,
 * and every entry is converted with optString.
 */
package com.brinetor.mobile.meal.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan ranking: "list" of descriptions, best first.
 */
public class MealTopResBean extends BaseResponseBean {
	/** Never null. */
	public List<String> list = new ArrayList<String>();

	public MealTopResBean(String jsonStr) {
		super(jsonStr);
		JSONArray array = getJson().optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
	}
}
