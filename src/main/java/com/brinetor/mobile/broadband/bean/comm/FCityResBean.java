/*
 * Parses a city list response. The base message is copied into msg, then each object in the cityl
 * array becomes an FCityUnit holding ctid, ctn and pid, appended to adlist in array order.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.broadband.db.FCityUnit;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCityResBean extends BaseResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public List<FCityUnit> adlist = new ArrayList<FCityUnit>();
    public String msg = "";

    public FCityResBean(String jsonStr) {
        super(jsonStr);
        JSONObject json = this.getJson();
        msg = this.getMessage();
        try {
            // If cityl is missing or not an array, getJSONArray throws, the catch prints it and
            // adlist stays empty. A bad element stops the loop, but units already added remain.
            JSONArray array = json.getJSONArray("cityl");
            for (int i = 0; i < array.length(); i++) {
                FCityUnit data = new FCityUnit();
                JSONObject j = array.getJSONObject(i);
                data.setCityid(j.optInt("ctid"));
                data.setCityname(j.optString("ctn"));
                data.setProid(j.optInt("pid"));
                adlist.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
