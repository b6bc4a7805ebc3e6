/*
 * Version update request: sends the phone number and channel, set through their setters, as num
 * and chl with the shared parameters to the login_updateVers endpoint.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 更新请求参数bean
 * 
 */
public class UpdateVersionReqBean extends BaseRequestBean {
    private String phoneNum;//手机号
    private String chl;//渠道号

    public static final String tag = "/womthr/login_updateVers.cst";

    public String getRequestTag(){
      return tag;
    }

    public RequestParameters getParams(){
      RequestParameters params = getPubParams();
      params.add("num", phoneNum);
      params.add("chl", chl);
      return params;
    }

    public void setPhoneNum(String phoneNum) {
      this.phoneNum = phoneNum;
    }
    public void setChl(String chl) {
      this.chl = chl;
    }

}
