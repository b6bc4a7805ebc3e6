/*
 * Parses a server response into a list of module buttons. The base class parses the JSON, and this
 * constructor reads the btns array and maps each entry's short keys onto a ModuleData. Parse
 * failures are logged and keep whatever entries were added before the failure.
 */
package com.brinetor.mobile.wom.bean.comm;

import android.util.Log;

import com.brinetor.mobile.wom.bean.ModuleData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * wom接口调用返回解析messageBean
 * 
 */
public class ModuleListResBean extends BaseResponseBean {
    List<ModuleData> dataList = new ArrayList<ModuleData>();

    public ModuleListResBean(String jsonStr) {
        super(jsonStr);
        try {
            JSONObject json = getJson();
            // getJSONArray throws when btns is absent or not an array, so that case ends in the
            // catch block with an empty list.
            JSONArray moduleArray = json.getJSONArray("btns");

            if (moduleArray == null) {
                return;
            }
            for (int i = 0; i < moduleArray.length(); i++) {
                JSONObject j = moduleArray.optJSONObject(i);
                // A non-object entry stops the loop, so the entries after it are dropped rather
                // than skipped.
                if (j == null) {
                    break;
                }
                ModuleData data = new ModuleData();
                data.index = j.optInt("o_btn");// 序号
                data.type = j.optInt("t_btn");// 位置
                data.name = j.optString("n_btn");// 名字
                data.descr = j.optString("c_btn");//描述信息
                data.img = j.optString("im");//图标
                data.flag = j.optInt("lgc");// 判断是否是登录
                data.url = j.optString("u_btn");//跳转到哪个页面的地址
                data.tip = j.optString("tip");//未知类型时的提示
                dataList.add(data);
            }
            
        }
          
        catch (Exception e) {
            Log.e("BaseResponseBean", e.getLocalizedMessage(), e);
        }
        
    }

    public List<ModuleData> getDataList() {
        return dataList;
    }

    public void setDataList(List<ModuleData> dataList) {
        this.dataList = dataList;
    }

}
