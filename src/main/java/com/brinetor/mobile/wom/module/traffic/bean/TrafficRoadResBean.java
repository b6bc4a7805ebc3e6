/*
 * Parses the roads-in-an-area response into TrafficRoad objects, each holding its cameras, and
 * also reads the lpn flag. Camera entries in this response carry no area, so the caller passes the
 * area into the constructor and each camera gets it. Each camera also copies the road name of the
 * road that contains it. A JSONException anywhere stops parsing and keeps what was built so far.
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
 * 路的返回对象
 *
 */
public class TrafficRoadResBean extends BaseResponseBean implements Serializable{
	
	public static final long serialVersionUID = 1L;
	
	public boolean lpn;
	public List<TrafficRoad> list = new ArrayList<TrafficRoad>();	//路
	
	public TrafficRoadResBean(String jsonStr, String area) {
		super(jsonStr);
		JSONObject jo = getJson();
		try {
			// roads is fetched before lpn, so if the roads key is missing, lpn stays false and
			// list stays empty.
			JSONArray ja = jo.getJSONArray("roads");
			lpn = jo.optBoolean("lpn");
			for (int i=0; i<ja.length(); i++) {
				JSONObject ijo = ja.getJSONObject(i);
				TrafficRoad roadData = new TrafficRoad();
				roadData.road = ijo.optString("road");
				// A road without a camera array throws here, so that road and every later one are
				// dropped, while roads added earlier remain.
				JSONArray ija = ijo.getJSONArray("camera");
				for (int m=0; m<ija.length(); m++) {
					JSONObject mjo = ija.getJSONObject(m);
					TrafficCamera cameraData = new TrafficCamera();
					cameraData.chnl = mjo.optString("chnl");
					cameraData.cid = mjo.optString("cId");
					cameraData.cn = mjo.optString("cn");
					cameraData.road = roadData.road;
					cameraData.area = area;
					roadData.cameralist.add(cameraData);
				}
				list.add(roadData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
