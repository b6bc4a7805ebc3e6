/*
 * Parses the area list response into TrafficDistrict items, each with an area name and a grade,
 * plus the lpn flag.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回对象
 *
 */
public class TrafficDisResBean extends BaseResponseBean implements Serializable{
		
	public List<TrafficDistrict> list = new ArrayList<TrafficDistrict>();	//地区信息
	public boolean lpn;
	
	public TrafficDisResBean(String jsonStr) {
		super(jsonStr);
		JSONObject jb = getJson();
		JSONArray ja;
		try {
			// A missing or non-array areas key throws here, before lpn is read, so list stays
			// empty and lpn false; the exception is only printed.
			ja = jb.getJSONArray("areas");
			lpn = jb.optBoolean("lpn");
			// A non-object entry throws and ends the loop, but districts parsed before it stay in
			// list.
			for (int i=0; i<ja.length(); i++) {
				JSONObject ijb = ja.getJSONObject(i);
				TrafficDistrict data = new TrafficDistrict();
				data.area = ijb.optString("area");
				data.grade = ijb.optInt("grade");
				list.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
