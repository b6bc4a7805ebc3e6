/*
 * Builds the gift-list request parameters: the common set from getPubParams plus num.
 * getRequestTag returns the fixed tag string.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class RedGiftListReqBean extends BaseRequestBean {

    public String num;

    private final String tag = "/womthr/red_getRedGiftList.cst";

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
