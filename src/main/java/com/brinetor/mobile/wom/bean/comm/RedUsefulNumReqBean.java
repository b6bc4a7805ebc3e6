/*
 * Request for the red-dot count: adds the phone number as num to the shared parameters for the
 * red_getRedUsefulNum endpoint.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

public class RedUsefulNumReqBean extends BaseRequestBean {
    private static final String tag = "/womthr/red_getRedUsefulNum.cst";
    public String phoneNum;//手机号

    public String getRequestTag(){
      return tag;
    }

    public RequestParameters getParams(){
      RequestParameters params = getPubParams();
      params.add("num", phoneNum);
      return params;
    }
}
