/*
 * Parses a records response after the base class has read the JSON. isend comes from optInt, so a
 * missing key gives 0. Each element of the rl array becomes a RechargeRecords, and any missing
 * field in it becomes an empty string.
 */
package com.brinetor.mobile.wobeirecharge.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecordsResBean  extends BaseResponseBean implements Serializable{
	
	public List<RechargeRecords> list=new ArrayList<RechargeRecords>();
	public int isend;
	
	public RechargeRecordsResBean(String jsonStr) {
		super(jsonStr);
		JSONObject jo = getJson();
		isend=jo.optInt("isend");
		try {
			// If rl is missing or not an array, the exception is caught and list stays empty; a
			// bad element partway through keeps the records already added.
			JSONArray ja = jo.getJSONArray("rl");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject ijo = ja.getJSONObject(i);
				RechargeRecords data = new RechargeRecords();
				data.rcode = ijo.optString("rcode");
				data.rno = ijo.optString("rno");
				data.rtel = ijo.optString("rtel");
				data.rtime = ijo.optString("rtime");
				data.status = ijo.optString("status");
				list.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
