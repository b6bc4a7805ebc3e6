/*
 * Parses a used-list response. Each rgl entry becomes a GetRgl, with optInt and optString defaults
 * for missing fields. Then sno, year and isend are read from the top level.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取已使用红包列表请求结果bean
 */
public class GetRedBagUsedResBean extends BaseResponseBean {

    public List<GetRgl> getRgls;

    public String sno;

    public int year;

    public int isend;

    public GetRedBagUsedResBean(String jsonStr) {
        super(jsonStr);
        getRgls = new ArrayList<GetRgl>();
        // sno, year and isend are read after the loop. So an exception inside the rgl array leaves
        // them at null, 0 and 0, while getRgls keeps the entries parsed before the failure.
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
            sno = json.optString("sno");
            year = json.optInt("year");
            isend = json.optInt("isend");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
