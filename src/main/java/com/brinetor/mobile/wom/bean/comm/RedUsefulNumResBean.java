/*
 * Reads the red-dot count no from the parsed response; a missing key gives 0, and a parse failure
 * is logged and leaves 0.
 */
package com.brinetor.mobile.wom.bean.comm;

import android.util.Log;

import org.json.JSONObject;

public class RedUsefulNumResBean extends BaseResponseBean {
  public int no;//0，普通用户 大于0，表示新特色有小红点提示

  public RedUsefulNumResBean(String jsonStr){
    super(jsonStr);
    try{
      JSONObject json = getJson();
      no = json.optInt("no");
    }catch (Exception e){
      Log.e("BaseResponseBean", e.getLocalizedMessage(), e);
    }
  }
}
