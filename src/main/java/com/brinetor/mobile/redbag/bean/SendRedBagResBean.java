/*
 * Reads time and tp from a send response. A missing key gives an empty string or 0. A caught
 * exception leaves time null and tp 0.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

/**
 * 发红包请求结果bean
 *
 */
public class SendRedBagResBean extends BaseResponseBean {

    public String time;

    public int tp;

    public SendRedBagResBean(String jsonStr) {
        super(jsonStr);
        try {
            JSONObject json = getJson();
            time = json.optString("time");
            tp = json.optInt("tp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
