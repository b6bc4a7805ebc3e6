/*
 * Loads the home-screen module list and binds it to a three-column GridView owned by MainActivity.
 * initData asks the server for the list and caches a successful raw response under the key
 * "main_module_data". It then always calls setModuleUI, which rebuilds the grid from that cache,
 * or from the bundled default_module_data.txt asset when the cache is missing or empty. Besides
 * the grid, setModuleUI records the first type-1 module in mealModuleData and reapplies jobRedFlag
 * to the type-7 module, so a flag set before the list arrived is not lost. getModuleByType offers
 * a static lookup over the same cache-or-default source.
 */
package com.brinetor.mobile.wom.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.AssetFileReader;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.adapter.ModuleListViewAdapter;
import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.bean.comm.ModuleListReqBean;
import com.brinetor.mobile.wom.bean.comm.ModuleListResBean;
import com.brinetor.mobile.wom.db.DataMapUtils;
import com.brinetor.mobile.wom.db.pojos.DataMap;
import com.brinetor.mobile.wom.http.HttpTools;

import java.util.List;

public class ModuleLayerUtil {
    protected static final String TAG = ModuleLayerUtil.class.getSimpleName();
    /**
     * Null until setModuleUI first runs. It then holds the parsed modules plus any blank padding
     * entries, and both clicks and the red-flag update index into it.
     */
    private List<ModuleData> modulDataList = null;
    public ModuleData mealModuleData = null;
    /**
     * Kept here so that setModuleUI can reapply it after every rebuild of the list.
     */
    public boolean jobRedFlag = false;
    MainActivity act;
    ModuleListViewAdapter adapter;
    GridView moduleGridView;

    public ModuleLayerUtil(MainActivity act, GridView moduleGridView) {
        this.act = act;
        this.moduleGridView = moduleGridView;
        setListener();
    }

    private void setListener() {
        moduleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into modulDataList because the adapter was built on
                // this same list. Padding cells are marked isEmptyData and ignored.
                ModuleData moDa = modulDataList.get(position);
                if (!moDa.isEmptyData) {
                    MainModuleFactory.onPageJump(act, modulDataList.get(position));
                }
            }
        });
    }

    public void initData() {
        MLog.d(TAG, "initData() ");
        String phoneNum = act.userInfoShared.getPhoneNumber();
        // A user who is logged out or has no stored number sends an empty phone number instead.
        if (TextUtils.isEmpty(phoneNum) || !act.userInfoShared.isLogin()) {
            phoneNum = "";
        }
        ModuleListReqBean req = new ModuleListReqBean();
        req.setPhoneNum(phoneNum);
        HttpTools.addRequest(act, req, new HttpTools.ResponseListener() {

            @Override
            public void onResponse(String response, int code) {
                MLog.d(TAG, response);
                ModuleListResBean bean = new ModuleListResBean(response);
                if (bean.isSuccess()) {
                    // Only successful responses overwrite the cache, so after a failure
                    // setModuleUI falls back to the last good list.
                    DataMapUtils.putDataMap(act, "main_module_data", response);
                }
                // Runs for any response, successful or not, so the grid is filled either way.
                setModuleUI();
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                MLog.d(TAG, "error");
                // On a network failure the grid is still built, from the cache or from the bundled
                // default.
                setModuleUI();

            }
        });
    }

    public void setModuleUI() {
        DataMap dataMap = DataMapUtils.getDataMap(act, "main_module_data");
        String datamap_content = null;
        ModuleListResBean moduleListResBean = null;
        if (dataMap != null) {
            datamap_content = dataMap.getValue();
            moduleListResBean = new ModuleListResBean(datamap_content);
        }
        // A cache that parses to zero modules is treated the same as no cache at all.
        if (moduleListResBean == null || moduleListResBean.getDataList().size() == 0) {
            datamap_content = new String(AssetFileReader.read(act, "default_module_data.txt"));
            moduleListResBean = new ModuleListResBean(datamap_content);
        }
        modulDataList = moduleListResBean.getDataList();
        // Pad the last grid row to a full row of 3
        addEmptyModuleData(modulDataList.size() % 3);
        adapter = new ModuleListViewAdapter(act, 0, modulDataList, act.imageLoader);
        moduleGridView.setAdapter(adapter);
        moduleGridView.setVisibility(View.VISIBLE);
        setMealModuleData(modulDataList);
        setShowJobRedFlag(jobRedFlag);
    }

    /**
     * Appends blank entries until the count is a multiple of 3. For 7 modules, num is 7 % 3 = 1,
     * so the loop runs for i = 1 and 2 and adds two blanks, giving 9. A zero remainder adds
     * nothing.
     */
    private void addEmptyModuleData(int num) {
        if (num == 0) {
            return;
        }
        for (int i = num; i < 3; i++) {
            ModuleData data = new ModuleData();
            data.isEmptyData = true;
            modulDataList.add(data);
        }
    }

    /**
     * Keeps the first type-1 module found. If none is present, mealModuleData keeps its previous
     * value.
     */
    private void setMealModuleData(List<ModuleData> modulDataList) {
        for (ModuleData md : modulDataList) {
            if (md.type == 1) { // 套餐模块 (type 1)
                mealModuleData = md;
                break;
            }
        }
    }

    /**
     * Only the first type-7 module is updated, and the adapter is refreshed. If the list has not
     * loaded yet, the flag is just stored for setModuleUI.
     */
    public void setShowJobRedFlag(boolean showJobRedFlag) {
        jobRedFlag = showJobRedFlag;
        if (modulDataList != null) {
            for (ModuleData moduleData : modulDataList) {
                if (moduleData.type == 7) {
                    moduleData.redFlag = showJobRedFlag;
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Reads the same cache-or-default source as setModuleUI but adds no padding. It returns the
     * first non-blank module whose type matches, or null when none does. Each call parses the
     * stored JSON again.
     */
    public static ModuleData getModuleByType(Context act, int type) {
        DataMap dataMap = DataMapUtils.getDataMap(act, "main_module_data");

        String datamap_content = null;
        ModuleListResBean moduleListResBean = null;
        if (dataMap != null) {
            datamap_content = dataMap.getValue();
            moduleListResBean = new ModuleListResBean(datamap_content);
        }
        if (moduleListResBean == null || moduleListResBean.getDataList().size() == 0) {
            datamap_content = new String(AssetFileReader.read(act, "default_module_data.txt"));
            moduleListResBean = new ModuleListResBean(datamap_content);
        }

        List<ModuleData> moduleDataList = moduleListResBean.getDataList();
        for (int i = 0; i < moduleDataList.size(); i++) {
            ModuleData moduleData = moduleDataList.get(i);
            if (moduleData.isEmptyData) {
                continue;
            }
            if (moduleData.type == type) {
                return moduleData;
            }
        }
        MLog.d(TAG, "ModuleData:null");
        return null;
    }

}
