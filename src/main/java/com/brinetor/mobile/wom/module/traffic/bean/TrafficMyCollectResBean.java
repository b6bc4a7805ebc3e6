/*
 * Parses the saved-cameras response into TrafficCamera objects carrying cn, cId, area, chnl and
 * road, and also reads the lpn flag. The JSON key cId is stored in the field cid.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  摄像头收藏
 *
 */
public class TrafficMyCollectResBean extends BaseResponseBean {

	public boolean lpn;
	public List<TrafficCamera> list = new ArrayList<TrafficCamera>();	//摄像头
	
	public TrafficMyCollectResBean(String jsonStr) {
		super(jsonStr);
		JSONObject jo = getJson();
		try {
			// lpn is read before the array, so it keeps its value even when cameras is missing and
			// getJSONArray throws.
			lpn = jo.optBoolean("lpn");
			JSONArray ja = jo.getJSONArray("cameras");
			// A non-object entry throws and stops parsing, while cameras added before it remain in
			// list.
			for (int i=0; i<ja.length(); i++) {
				JSONObject ijo = ja.getJSONObject(i);
				// id and createTime keep their defaults.
				TrafficCamera camera = new TrafficCamera();
				camera.cn = ijo.optString("cn");
				camera.cid = ijo.optString("cId");
				camera.area=ijo.optString("area");
				camera.chnl=ijo.optString("chnl");
				camera.road = ijo.optString("road");
				list.add(camera);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
