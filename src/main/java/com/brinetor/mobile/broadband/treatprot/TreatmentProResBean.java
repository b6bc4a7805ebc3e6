/*
 * Parses an order list response into a tip string and a list of order records. Each record is
 * filled from the con, dt, os, cn and oi keys of one "ols" element, and sqltype and timeLog are
 * left unset.
 */
package com.brinetor.mobile.broadband.treatprot;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreatmentProResBean extends BaseResponseBean  implements Serializable{

	private static final long serialVersionUID = 1L;
	

	public String msg="";
	public String tip;
	public List<Olsbean> olsbean=new ArrayList<Olsbean>();
	public TreatmentProResBean(String jsonStr) {
		super(jsonStr);
		msg = getMessage();

		JSONObject jsonobject=getJson();
		try {
			tip=jsonobject.optString("tip");
			// A JSONException here or inside the loop ends parsing at the catch, and the records
			// added before it are kept.
			JSONArray jaonarray=jsonobject.getJSONArray("ols");
			if(jaonarray==null){
				return;
			}
			for(int i =0;i<jaonarray.length();i++){
				Olsbean olsb=new Olsbean();
				JSONObject j =jaonarray.getJSONObject(i);
				if(j==null){
					return;
				}
				olsb.setCon(j.optString("con"));
				olsb.setDt(j.optString("dt"));
				olsb.setOs(j.optString("os"));
				olsb.setCn(j.optString("cn"));
				olsb.setOi(j.optString("oi"));
				olsbean.add(olsb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @return the tip
	 */
	public String getTip() {
		return tip;
	}
	/**
	 * @param tip the tip to set
	 */
	public void setTip(String tip) {
		this.tip = tip;
	}
	
}
