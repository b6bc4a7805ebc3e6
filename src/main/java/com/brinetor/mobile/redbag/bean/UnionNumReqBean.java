/*
 * Builds the number-check request parameters: the common set from getPubParams plus num and gnum,
 * both added with no check on their values.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 校验联通号请求参数bean
 *
 */
public class UnionNumReqBean extends BaseRequestBean {
    public String num;// 当前登录联通号
    public String gnum;// 获取红包联通号

    private final String tag = "/womthr/red_checkNum.cst";

    @Override
    public String getRequestTag() {
        return tag;
    }

    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", num);
        params.add("gnum", gnum);
        return params;
    }
}
