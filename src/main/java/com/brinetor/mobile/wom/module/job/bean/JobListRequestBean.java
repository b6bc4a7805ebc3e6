/*
 * Builds the main task list request, which needs only the user: the constructor stores the phone
 * number and getParams sends it as "num" on top of the shared parameters from getPubParams.
 */
package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 任务列表接口bean
 */
public class JobListRequestBean extends BaseRequestBean {

    public String phoneNumber;

    public JobListRequestBean(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getRequestTag() {
        return "/womthr/task_mainTaskSrp.cst";
    }

    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", phoneNumber);
        return params;
    }
}
