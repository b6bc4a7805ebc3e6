/*
 * Builds the request that reports button clicks: getParams takes the shared parameters from
 * getPubParams and adds the phone number as "num" and the click log as "cl".
 */
package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 按钮点击统计上报接口请求
 *
 */
public class ButtonCountRequestBean extends BaseRequestBean {
    public String phoneNumber;
    public String clickLog;



    @Override
    public String getRequestTag() {
        return "/womthr/task_totalBtnsCl.cst";
    }

    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", phoneNumber);
        params.add("cl", clickLog);
        return params;
    }
}
