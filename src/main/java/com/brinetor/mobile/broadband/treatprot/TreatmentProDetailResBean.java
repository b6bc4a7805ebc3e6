package com.brinetor.mobile.broadband.treatprot;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreatmentProDetailResBean extends BaseResponseBean  implements Serializable{

	private static final long serialVersionUID = 1L;
	

	public String msg="";
	public String oi;//订单号
	public String ot;//订单类型
	public String os;//订单状态（0订单执行中/1订单结束）
	public List<Treatdetailbean> tdbean=new ArrayList<Treatdetailbean>();
	/**
	 * Missing scalar keys become "" through optString. If "tis" is absent or not an array,
	 * getJSONArray throws. The exception is caught, and the fields read so far stay while tdbean
	 * stays empty.
	 */
	public TreatmentProDetailResBean(String jsonStr) {
		super(jsonStr);
		JSONObject js=getJson();
		try {
			ot=js.optString("ot");
			os=js.optString("os");
			oi=js.optString("oi");
			JSONArray jarray=js.getJSONArray("tis");
			if(jarray==null){
				return;
			}
			for(int i =0;i<jarray.length();i++){
				// A non-object element throws and ends the loop. Steps added before it are kept.
				JSONObject j=jarray.getJSONObject(i);	
				Treatdetailbean t=new Treatdetailbean();
				t.setCon(j.optString("con"));
				t.setDt(j.optString("dt"));
				tdbean.add(t);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * @return the ot
	 */
	public String getOt() {
		return ot;
	}
	/**
	 * @param ot the ot to set
	 */
	public void setOt(String ot) {
		this.ot = ot;
	}
	/**
	 * @return the os
	 */
	public String getOs() {
		return os;
	}
	/**
	 * @param os the os to set
	 */
	public void setOs(String os) {
		this.os = os;
	}
	/**
	 * @return the oi
	 */
	public String getOi() {
		return oi;
	}
	/**
	 * @param oi the oi to set
	 */
	public void setOi(String oi) {
		this.oi = oi;
	}
	
}
