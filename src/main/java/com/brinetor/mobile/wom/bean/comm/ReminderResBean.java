/*
 * Parses the reminder response into a banner ad list, the middle banner and activity flags, three
 * package usage levels and an expiry notice. The aimg array drives the ad list, and the package
 * levels and cr are read only inside the branch that handles that array. Parse errors are logged,
 * keeping whatever was read before the failure.
 */
package com.brinetor.mobile.wom.bean.comm;

import android.util.Log;

import com.brinetor.mobile.wom.bean.AdData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * wom广告条返回参数bean
 * 
 */
public class ReminderResBean extends BaseResponseBean {
    /** 广告列表*/
    private List<AdData> adList = new ArrayList<AdData>();
    private int messageFlag = 0;//中间广告条是否显示标志
    private int activityFlag = 0;//中间广告条是否显示标志
    private int mealCall;//0-10整数 0:距离用完超过10天
    private int mealMessage;//0-10整数 0:距离用完超过10天
    private int mealTraffic;//0-10整数 0:距离用完超过10天
    private String cr;//明天晚上9点后手机号码失效提示

    public ReminderResBean(String jsonStr) {
        super(jsonStr);
        try {
            JSONObject json = getJson();
            JSONArray adArray = json.getJSONArray("aimg");
            // getJSONArray throws when aimg is absent, which jumps to the catch block; the flags
            // then stay 0 and the meal fields stay 0 rather than -1.
            if (adArray != null) {
                for (int i = 0; i < adArray.length(); i++) {
                    JSONObject j = adArray.optJSONObject(i);
                    if (j == null) {
                        // A non-object entry ends the loop, dropping the entries after it.
                        break;
                    }
                    AdData data = new AdData();
                    data.imgUrl = j.optString("ui");
                    data.no = j.optInt("oi");
                    data.url = j.optString("url");
                    data.type = j.optInt("tp");
                    data.flag = j.optInt("il");
                    data.mt = j.optInt("mt");
                    adList.add(data);
                }
                // -1 marks a missing key and differs from 0, which the field comments define as
                // more than ten days left.
                mealCall = json.optInt("pm", -1);// 默认值为-1
                mealMessage = json.optInt("ps", -1);// 默认值为-1
                mealTraffic = json.optInt("pf", -1);// 默认值为-1
                cr = json.optString("cr");
            }
            // These are read after the ad branch, so they are only set when aimg parsed; a missing
            // ism or isa gives 0.
            messageFlag = json.optInt("ism");
            activityFlag = json.optInt("isa");
        }
        catch (Exception e) {
            Log.e("BaseResponseBean", e.getLocalizedMessage(), e);
        }
    }

    public List<AdData> getAdList() {
        return adList;
    }

    public int getMessageFlag() {
        return messageFlag;
    }

    public int getActivityFlag() {
        return activityFlag;
    }
    public int getMealCall() {
        return mealCall;
    }
    public int getMealMessage() {
        return mealMessage;
    }
    public int getMealTraffic() {
        return mealTraffic;
    }
    /**
     * 获取明天晚上9点后手机号码失效提示
     * @return
     */
    public String getCr() {
        return cr;
    }
    /**
     * 设置明天晚上9点后手机号码失效提示
     * @param over
     */
    public void setCr(String over) {
        this.cr = over;
    }

}
