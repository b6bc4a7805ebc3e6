package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 检查一个任务是否可以去赚现金
 *
 */
public class CanRewardJobRequest extends BaseRequestBean {
    public String phoneNumber;
    public String cl;// 点击标识

    /**
     * Instantiates a new can reward job request.
     *  @param phoneNumber the phone number
     * @param cl          the click log
     */
    public CanRewardJobRequest(String phoneNumber, String cl) {
        this.phoneNumber = phoneNumber;
        this.cl = cl;
    }

    /**
     * Same endpoint family as the task list; the click identifier is what tells the server which
     * task button was pressed.
     */
    @Override

    public String getRequestTag() {
        return "/womthr/task_mainTaskBtnSrp.cst";

    }

    /**
     * Sends the same "num"/"cl" pair as the button-count report, but to a different endpoint.
     */
    @Override
    public RequestParameters getParams() {
        RequestParameters params = getPubParams();
        params.add("num", phoneNumber);
        params.add("cl", cl);
        return params;
    }
}
