/*
 * Parses the sign-in reply into the new gift indexes tparr, signed count hsc, nwb, tip and award
 * aw, which SignInActivity shows after a successful sign-in.
 */
package com.brinetor.mobile.wom.module.signin.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInResBean extends BaseResponseBean{

    public int[] tparr;
    public int hsc;
    public String nwb;
    public String tip;
    public String aw;

    public SignInResBean(String jsonStr) {
        super(jsonStr);
        try {
            // Keys are read in order with throwing getters; the first missing or mistyped one
            // stops parsing, later fields stay null or 0, and the exception is only printed.
            JSONObject jsonObject= getJson();
            JSONArray tparrJsonArray = jsonObject.getJSONArray("tparr");
            tparr = new int[tparrJsonArray.length()];
            for (int i = 0;i<tparrJsonArray.length();i++){
                tparr[i] = tparrJsonArray.getInt(i);
            }
            hsc = jsonObject.getInt("hsc");
            nwb = jsonObject.getString("nwb");
            tip = jsonObject.getString("tip");
            aw = jsonObject.getString("aw");
        } catch (Exception e) {
         e.printStackTrace();
        }
    }

}
