/*
 * Request for the bro_getScCityCountyInfo.cst path; it adds no parameters of its own, so it sends
 * only the shared public parameters.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class FaultAddressReqBean extends BaseRequestBean {

    public static final String tag="/womthr/bro_getScCityCountyInfo.cst";

    @Override
    public String getRequestTag() {
        return tag;// 接口名称；
    }

    @Override
    public RequestParameters getParams() {
        return this.getPubParams();
    }

}
