/*
 * Reminder request. The caller sets the phone number through its setter and the channel directly,
 * and getParams sends them as num and ch with the shared parameters.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 提醒请求参数bean
 * 
 */
public class ReminderReqBean extends BaseRequestBean {
  private String phoneNum;//手机号
  public String ch;//渠道号

  public static final String tag = "/womthr/main_getRemind.cst";

  public String getRequestTag(){
    return tag;
  }

  public RequestParameters getParams(){
    RequestParameters params = getPubParams();
    params.add("num", phoneNum);
    params.add("ch", ch);
    return params;
  }

  public String getPhoneNum() {
    return phoneNum;
  }

  public void setPhoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }

}
