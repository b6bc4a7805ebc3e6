/*
 * Reads type from the response, giving 0 when it is absent. There is no try block, so exceptions
 * reach the caller.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

public class UnionNumResBean extends BaseResponseBean {
    public int type;

    public UnionNumResBean(String jsonStr) {
        super(jsonStr);
        type = getJson().optInt("type");
    }
}
