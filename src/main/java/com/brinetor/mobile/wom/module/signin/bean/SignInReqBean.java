/*
 * Request that performs the sign-in itself: getParams adds the phone number in num to the
 * parameters from getPubParams, and getRequestTag returns the path in tag.
 */
package com.brinetor.mobile.wom.module.signin.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class SignInReqBean extends BaseRequestBean {

    public String num;

    private final String tag = "/womthr/sign_signIn.cst";

    @Override
    public String getRequestTag() {
        return tag;
    }

    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", num);
        return params;
    }
}
