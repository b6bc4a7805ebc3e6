/*
 * Sign-in red dot request: sends the phone number set through setPhoneNum as num, with the shared
 * parameters, to the sign_checkIsSign endpoint.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 签到小红点请求参数bean
 * 
 */
public class SignInRedDotReqBean extends BaseRequestBean {
    /**
     * Stays null until setPhoneNum is called.
     */
    private String phoneNum;//手机号

    public static final String tag = "/womthr/sign_checkIsSign.cst";

    public String getRequestTag(){
      return tag;
    }

    public RequestParameters getParams(){
      RequestParameters params = getPubParams();
      params.add("num", phoneNum);
      return params;
    }

    public void setPhoneNum(String phoneNum) {
      this.phoneNum = phoneNum;
    }

}
