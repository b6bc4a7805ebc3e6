/*
 * Parses the rgl array of a response into GetRgl records, then reads dp. Missing fields in an
 * entry become 0 or an empty string through optInt and optString.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取红包列表请求结果bean
 *
 */
public class GetRedBagResBean extends BaseResponseBean {

    public List<GetRgl> getRgls;

    public String dp;

    public GetRedBagResBean(String jsonStr) {
        super(jsonStr);
        getRgls = new ArrayList<GetRgl>();
        // Any exception, such as a missing rgl array, is caught here. getRgls then keeps the
        // entries parsed so far and is never null. dp stays null if the failure came before it was
        // read.
        try {
            JSONObject json = getJson();
            JSONArray rglArr = json.getJSONArray("rgl");
            for (int i = 0; i < rglArr.length(); i++) {
                JSONObject obj = rglArr.getJSONObject(i);
                GetRgl getRgl = new GetRgl();
                getRgl.id = obj.optInt("id");
                getRgl.name = obj.optString("name");
                getRgl.st = obj.optString("st");
                getRgl.sta = obj.optString("sta");
                getRgl.stel = obj.optString("stel");
                getRgls.add(getRgl);
            }
            dp = json.optString("dp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
