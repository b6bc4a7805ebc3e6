/*
 * Builds the unused-list request parameters: the common set from getPubParams plus num, which is
 * added without any check. getRequestTag returns the fixed tag.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 获取红包列表请求参数bean
 *
 */
public class GetRedBagReqBean extends BaseRequestBean {
    public String num;

    private final String tag = "/womthr/red_getRedUnusedList.cst";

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
