/*
 * Parses a gift-list response into two lists of Rgl, taken from the rgl and frl arrays, plus
 * several top-level strings. Both arrays are mapped field for field in the same way. optInt and
 * optString turn missing fields into 0 or an empty string.
 */
package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedGiftListResBean extends BaseResponseBean {

    public List<Rgl> rgls;

    public List<Rgl> frls;

    public String sure;

    public String surefree;

    public String dp;

    public String dname;

    public String ddesc;

    public RedGiftListResBean(String jsonStr) {
        super(jsonStr);
        rgls = new ArrayList<>();
        frls = new ArrayList<>();
        // Reads run in a fixed order: rgl; then dp, dname and ddesc; then frl; then sure and
        // surefree. One caught exception stops everything after it. A missing frl leaves frls
        // empty and sure and surefree null, while rgls, dp, dname and ddesc stay filled. A missing
        // rgl leaves all of them at their defaults.
        try {
            JSONObject json = getJson();
            JSONArray rglArr = json.getJSONArray("rgl");
            for (int i = 0; i < rglArr.length(); i++) {
                JSONObject obj = rglArr.getJSONObject(i);
                Rgl rgl = new Rgl();
                rgl.id = obj.optInt("id");
                rgl.desc = obj.optString("desc");
                rgl.name = obj.optString("name");
                rgl.wbn = obj.optInt("wbn");
                rgl.isf = obj.optInt("isf");
                rgl.nstr = obj.optString("nstr");
                rgls.add(rgl);
            }

            dp = json.optString("dp");
            dname = json.optString("dname");
            ddesc = json.optString("ddesc");

            JSONArray frlArr = json.getJSONArray("frl");
            for (int i = 0; i < frlArr.length(); i++) {
                JSONObject obj = frlArr.getJSONObject(i);
                Rgl rgl = new Rgl();
                rgl.id = obj.optInt("id");
                rgl.desc = obj.optString("desc");
                rgl.name = obj.optString("name");
                rgl.wbn = obj.optInt("wbn");
                rgl.isf = obj.optInt("isf");
                rgl.nstr = obj.optString("nstr");
                frls.add(rgl);
            }

            sure = json.optString("sure");
            surefree = json.optString("surefree");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
