/*
 * Builds the open request parameters: the common set from getPubParams plus num and rid.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 打开红包请求参数bean
 *
 */
public class OpenRedBagReqBean extends BaseRequestBean {
    public String num;
    public int rid;

    private final String tag = "/womthr/red_openRed.cst";

    @Override
    public String getRequestTag() {
        return tag;
    }

    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", num);
        // rid is an int that defaults to 0, so it goes out as 0 if never set.
        params.add("rid", rid);
        return params;
    }
}
