/*
 * Builds the send request parameters from the common set plus num, gnum, gid and type.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 发红包请求参数bean
 *
 */
public class SendRedBagReqBean extends BaseRequestBean {
    public String num;
    public String gnum;
    public int gid;
    public int type;

    private final String tag = "/womthr/red_sendRed.cst";

    @Override
    public String getRequestTag() {
        return tag;
    }

    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", num);
        params.add("gnum", gnum);
        // gid and type are ints, so unset values go out as 0 rather than being left out.
        params.add("gid", gid);
        params.add("type", type);
        return params;
    }
}
