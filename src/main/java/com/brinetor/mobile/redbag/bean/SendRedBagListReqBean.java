/*
 * Builds the sent-list request parameters: the common set plus num and page, always, and year only
 * when it is above 0. So the default year of 0 is never sent.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 发出红包列表请求参数bean
 */
public class SendRedBagListReqBean extends BaseRequestBean {
    public String num;
    public int page;
    public int year;

    private final String tag = "/womthr/red_sendRedList.cst";

    @Override
    public String getRequestTag() {
        return tag;
    }

    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", num);
        params.add("page", page);
        if (year > 0) {
            params.add("year", year);
        }
        return params;
    }
}
