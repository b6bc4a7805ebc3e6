/*
 * Builds the paged request for tasks the user has gained: getParams adds the phone number as "num"
 * and the page index as "idx" to the shared parameters from getPubParams.
 */
package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 任务中心接口请求
 */
public class JobReveivedListRequestBean extends BaseRequestBean {

    public String phoneNumber;

    /**
     * The sole constructor always overwrites this default of 1.
     */
    public int pageIndex = 1;

    public JobReveivedListRequestBean(String phoneNumber, int pageIndex) {
        this.phoneNumber = phoneNumber;
        this.pageIndex = pageIndex;
    }

    @Override
    public String getRequestTag() {
        return "/womthr/task_gainedlist.cst";
    }

    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", phoneNumber);
        params.add("idx", pageIndex);
        return params;
    }

}
