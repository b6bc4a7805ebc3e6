/*
 * Builds the paged request for the full task list: the constructor fixes the phone number and page
 * index, and getParams sends them as "num" and "idx" on top of the shared parameters from
 * getPubParams.
 */
package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 待做任务列表接口请求
 */
public class JobStartingListRequestBean extends BaseRequestBean {

    public String phoneNumber;
    public int idx;

    public JobStartingListRequestBean(String phoneNumber, int idx) {
        this.phoneNumber = phoneNumber;
        this.idx = idx;
    }

    @Override
    public String getRequestTag() {
        return "/womthr/task_allList.cst";
    }

    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", phoneNumber);
        params.add("idx", idx);
        return params;
    }

}
