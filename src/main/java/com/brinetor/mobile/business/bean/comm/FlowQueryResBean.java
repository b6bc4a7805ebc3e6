/*
 * Parses a traffic-query reply on top of BaseResponseBean. ft, fn and tc are read from the
 * top-level JSON, and each object in the optional vas array becomes a FlowBagBean. Missing keys
 * fall back to 0 from optInt and an empty string from optString.
 */
package com.brinetor.mobile.business.bean.comm;

import android.util.Log;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowQueryResBean extends BaseResponseBean {
    private int ft;
    private int fn;
    private String tc;
    /**
     * Initialized at declaration, so getFlowBean returns an empty list rather than null when vas
     * is absent or parsing stops early.
     */
    List<FlowBagBean> flowBean =new ArrayList<FlowBagBean>();
	public FlowQueryResBean(String jsonstr) {
		super(jsonstr);
		JSONObject json;
		try {
			json = getJson();
			this.ft=json.optInt("ft");
			this.fn=json.optInt("fn");
			JSONArray arrays=json.optJSONArray("vas");
			if(arrays!=null){
				for(int i=0;i<arrays.length();i++){
					// getJSONObject throws if an element is not an object. The catch then logs it,
					// keeps the entries already added and leaves tc null, because tc is read after
					// the loop.
					JSONObject obj=arrays.getJSONObject(i);
					FlowBagBean fb= new FlowBagBean();  
					fb.setPd(obj.optString("pd"));
					fb.setPn(obj.optString("pn"));
					fb.setPm(obj.optString("pm"));
					fb.setPb(obj.optInt("pb"));
					fb.setPp(obj.optInt("pp"));
					fb.setPc(obj.optString("pc"));
					fb.setTp(obj.optString("tp"));
					flowBean.add(fb);
				}
			}
			this.tc=json.optString("tc");
		} catch (JSONException e) {
			Log.e(BaseResponseBean.class.getSimpleName(),e.getLocalizedMessage(),e);
		}
	}
	public int getFt() {
		return ft;
	}

	public int getFn() {
		return fn;
	}

	public String getTc() {
		return tc;
	}

	public List<FlowBagBean> getFlowBean() {
		return flowBean;
	}



}
