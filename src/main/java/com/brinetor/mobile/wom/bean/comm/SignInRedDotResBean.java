/*
 * Reads issign from the parsed response: 1 means signed today and 2 means not yet. A missing key
 * or a parse failure leaves 0, which is neither.
 */
package com.brinetor.mobile.wom.bean.comm;

import android.util.Log;

import org.json.JSONObject;

/**
 * 签到小红点返回参数bean
 * 
 */
public class SignInRedDotResBean extends BaseResponseBean {
    public int issign;  // ： 1表示今天已签到 2表示未签到

    public SignInRedDotResBean(String jsonStr){
      super(jsonStr);
      try{
        JSONObject json = getJson();
        issign = json.optInt("issign");
      }catch (Exception e){
        Log.e("BaseResponseBean", e.getLocalizedMessage(), e);
      }
    }
}
