package com.brinetor.mobile.redbag.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发出红包列表请求结果bean
 *
 */
public class SendRedBagListResBean extends BaseResponseBean {
    public List<SendSrl> sendSrls;
    public String sno;
    public int year;
    public int isend;

    public SendRedBagListResBean(String jsonStr) {
        super(jsonStr);
        // The list exists before parsing, so it is never null.
        sendSrls = new ArrayList<>();
        try {
            JSONObject json = getJson();
            JSONArray srlArr = json.getJSONArray("srl");
            for (int i = 0; i < srlArr.length(); i++) {
                JSONObject obj = srlArr.getJSONObject(i);
                SendSrl sendSrl = new SendSrl();
                sendSrl.id = obj.optInt("id");
                sendSrl.name = obj.optString("name");
                // Unlike id, name and acm (sent only when ac is 1), these fields use get*, so an
                // entry missing ac, gtel, st or sta throws. Parsing stops there, earlier entries are
                // kept, and sno, year and isend keep their defaults.
                sendSrl.ac = obj.getInt("ac");
                sendSrl.acm = obj.optString("acm");
                sendSrl.gtel = obj.getString("gtel");
                sendSrl.st = obj.getString("st");
                sendSrl.sta = obj.getString("sta");
                sendSrls.add(sendSrl);
            }
            sno = json.optString("sno");
            year = json.optInt("year");
            isend = json.optInt("isend");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
