/*
 * Parses a county list response. msg takes the base message, and each object of the conl array
 * becomes an FCountyUnit with ctid, conid and conn, added to conlist in order.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.broadband.db.FCountyUnit;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCountyResBean extends BaseResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<FCountyUnit> conlist = new ArrayList<FCountyUnit>();
    public String msg = "";

    public FCountyResBean(String jsonStr) {
        super(jsonStr);

        JSONObject json = this.getJson();
        msg = this.getMessage();
        try {
            // A missing or non-array conl throws here and leaves conlist empty. Missing keys
            // inside an element give 0 or "" from optInt and optString.
            JSONArray array = json.getJSONArray("conl");
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                FCountyUnit data = new FCountyUnit();
                data.setCitid(j.optInt("ctid"));
                data.setCountyid(j.optInt("conid"));
                data.setCountyname(j.optString("conn"));

                conlist.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
