package com.brinetor.mobile.wom.module.signin.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInMainResBean extends BaseResponseBean {

    public int[] tparr;
    public int hsc;
    public String nwb;
    public String tip;
    public String warn;
    public int issign;
    public int type;
    public String url;


    /**
     * type and url are optional and read first, so a web-page answer without the graph keys keeps
     * them. The other fields are read in order; the first missing one stops parsing, so later
     * fields stay null or 0. A missing type reads as 0, which the caller treats as the web-page case.
     */
    public SignInMainResBean(String jsonStr) {
        super(jsonStr);
        try {
            JSONObject jsonObject = getJson();
            type = jsonObject.optInt("type");
            url = jsonObject.optString("url");
            JSONArray tparrJsonArray = jsonObject.getJSONArray("tparr");
            tparr = new int[tparrJsonArray.length()];
            for (int i = 0; i < tparrJsonArray.length(); i++) {
                tparr[i] = tparrJsonArray.getInt(i);
            }
            hsc = jsonObject.getInt("hsc");
            nwb = jsonObject.getString("nwb");
            tip = jsonObject.getString("tip");
            warn = jsonObject.getString("warn");
            issign = jsonObject.getInt("issign");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
