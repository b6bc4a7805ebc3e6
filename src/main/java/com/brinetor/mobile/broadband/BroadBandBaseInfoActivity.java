/*
 * Form for adding or editing a broadband line's basic details: holder name, city, county and
 * detailed address. The "Flag" extra picks add or modify mode, which changes the title, the button
 * text and where a successful save leads. Cities come from a local database at start, and counties
 * are queried for whichever city is chosen. The chosen ids are kept in mCityId and mCountyId, with
 * -1 meaning not chosen. save checks and trims the input, sends a BroadBaseInfoReqBean, and on
 * success either opens BroadBandFaultActivity (add) or returns result code 1003 (modify).
 */
package com.brinetor.mobile.broadband;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.comm.BroadBaseInfoReqBean;
import com.brinetor.mobile.broadband.bean.comm.BroadBaseInfoResBean;
import com.brinetor.mobile.broadband.db.FCityUnit;
import com.brinetor.mobile.broadband.db.FCountyUnit;
import com.brinetor.mobile.broadband.db.FaultCityDataHelper;
import com.brinetor.mobile.broadband.db.FaultCountyDataHelper;
import com.brinetor.mobile.broadband.ui.CityDialog;
import com.brinetor.mobile.broadband.ui.CountyDialog;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.util.List;

import org.json.JSONObject;

@ContentViewById(R.layout.activity_fluat_address_layout)
public class BroadBandBaseInfoActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Mode values read from the "Flag" extra; add is the default when the extra is absent.
     */
    public static final int FLAG_ADD = 0;
    
    public static final int FLAG_MODIFY = 1;
    
    private static final String TAG = BroadBandBaseInfoActivity.class.getSimpleName();
    
    private int mActionFlag;
    
    private FaultCityDataHelper mCityHelper;
    
    private FaultCountyDataHelper mCountyHelper;
    
    private List<FCityUnit> mFCityUnits;
    
    private List<FCountyUnit> mFCountyUnits;
    
    private String mAccount;
    
    private String mName;
    
    /**
     * Raw JSON text from the "data" extra. Modify mode reads "det" from it, and jumpFaultPage
     * forwards it unchanged.
     */
    private String mResponse;
    
    private String addDetail;
    
    /**
     * -1 means not chosen; save refuses to send while either id is -1, and picking a different
     * city puts the county back to -1.
     */
    private int mCityId = -1;
    
    private int mCountyId = -1;
    
    @ViewById(R.id.fluat_address_actionbar)
    UIActionBar mUIActionBar;
    
    @ViewById(R.id.broad_band_account_text)
    TextView mBroadBandAccountTV;
    
    @ViewById(R.id.broad_band_name_edit)
    EditText mBroadBandNameET;
    
    @ViewById(R.id.adda_city_text)
    TextView mAddaCityTV;
    
    @ViewById(R.id.adda_district_text)
    TextView mAddaDistrictTV;
    
    @ViewById(R.id.adda_detail)
    EditText mAddaDetailET;
    
    @ViewById(R.id.sure_btn)
    Button mSureBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void initComponents() {
        super.initComponents();
        
        mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
        mUIActionBar.setOnLeftBtnToBack(this, true);
        
    }
    
    @Override
    public void initData() {
        super.initData();
        mCityHelper = FaultCityDataHelper.getHelper(this);
        mCountyHelper = FaultCountyDataHelper.getHelper(this);
        
        mFCityUnits = mCityHelper.queryAllHbUnit();
        Intent intent = getIntent();
        mActionFlag = intent.getIntExtra("Flag", FLAG_ADD);
        mAccount = intent.getStringExtra("account");
        mName = intent.getStringExtra("name");
        // Defaults to 0 when the extra is missing. In modify mode this id is used to find the
        // county, and through it the city.
        mCountyId = intent.getIntExtra("cid", 0);
        mResponse = intent.getStringExtra("data");
        addDetail = intent.getStringExtra("addDetail");
        if (mActionFlag == FLAG_MODIFY) {
            // 修改
            mUIActionBar.setTitle("修改宽带基本信息");
            mSureBtn.setText("保存");
            try {
                // Any failure here, such as bad JSON or a lookup that yields null, is only
                // printed. The fields then keep their earlier values, and mCityId stays -1 until a
                // city is picked.
                JSONObject obj = new JSONObject(mResponse);
                FCountyUnit countyUnit = mCountyHelper.queryCountyById(mCountyId);
                // The city is found through the county's citid, so only a county id is needed to
                // restore both pickers.
                FCityUnit cityUnit = mCityHelper.queryCityById(countyUnit.citid);
                mCityId = cityUnit.cityid;
                mCountyId = countyUnit.countyid;
                mAddaCityTV.setText(cityUnit.cityname);
                mAddaDistrictTV.setText(countyUnit.countyname);
                // An address passed in the "addDetail" extra wins over the "det" value stored in
                // the JSON.
                if (addDetail == null) {
                    addDetail = obj.getString("det");
                }
                mAddaDetailET.setText(addDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 完善
            mUIActionBar.setTitle("完善宽带基本信息");
            mSureBtn.setText("下一步");
        }
        
        // Set in both modes; the account is shown read-only, while the name can still be edited.
        mBroadBandAccountTV.setText(mAccount);
        mBroadBandNameET.setText(mName);
        
    }
    
    @Override
    public void addListener() {
        super.addListener();
        mAddaCityTV.setOnClickListener(this);
        mAddaDistrictTV.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adda_city_text:
                selectCity();
                break;
            
            case R.id.adda_district_text:
                selectCounty();
                break;
            case R.id.sure_btn:
                // The click is logged under a different menu id per mode before save runs, even if
                // validation then rejects the input.
                if (mActionFlag == FLAG_ADD) {
                    recordMenuId("1.12.4.1");
                } else {
                    recordMenuId("1.12.4.2");
                }
                save();
                break;
            default:
                break;
        }
    }
    
    /**
     * 选择城市
     */
    private void selectCity() {
        CityDialog citydialog = new CityDialog(BroadBandBaseInfoActivity.this, R.style.myDialog, mFCityUnits,
                new CityDialog.PriorityListener() {
                    @Override
                    public void refreshPriorityUI(String name, int id) {
                        mAddaCityTV.setText(name);
                        // Picking the same city again keeps the county and the detail text. A
                        // different city clears the county id and both dependent inputs, so the
                        // user must choose a matching county.
                        if (mCityId != id) {
                            mCityId = id;
                            mCountyId = -1;
                            mAddaDistrictTV.setText("");
                            mAddaDetailET.setText("");
                        }
                        
                    }
                    
                });
        citydialog.show();
    }

    /**
     * 选择区县
     */
    private void selectCounty() {
        if (mCityId != -1) {
            // Requeried each time from the database for the current city, so the list always
            // matches the latest city choice.
            mFCountyUnits = FaultCountyDataHelper.queryAllHbUnitById(this,mCityId);
            CountyDialog countydialog = new CountyDialog(BroadBandBaseInfoActivity.this, R.style.myDialog,
                    mFCountyUnits, new CountyDialog.PriorityListener() {
                        @Override
                        public void refreshPriorityUI(String name, int id) {
                            mAddaDistrictTV.setText(name);
                            // A new county clears the detail address, since the old street text
                            // belongs to the previous district.
                            if (mCountyId != id) {
                                mCountyId = id;
                                mAddaDetailET.setText("");
                            }
                        }
                    });
            countydialog.show();
        } else {
            MyToast.show(this, "请选择地市");
        }
    }
    
    /**
     * 保存
     */
    private void save() {
        String name = mBroadBandNameET.getText().toString().trim();
        // This local variable shadows the addDetail field; the field is not updated by save.
        String addDetail = mAddaDetailET.getText().toString().trim();
        
        // The check runs on trimmed text, so a name made only of spaces counts as empty.
        if (TextUtils.isEmpty(name) || mCityId == -1 || mCountyId == -1 || TextUtils.isEmpty(addDetail)) {
            MyToast.show(this, "请完善宽带基本信息！");
            return;
        }
        // Only the values sent are cut: a 12-character name goes out as its first 10, and detail
        // is capped at 50. The inputs keep the full text, which jumpFaultPage and resultBackPage
        // read again.
        if (name.length() > 10) {
            name = name.substring(0, 10);
        }
        if (addDetail.length() > 50) {
            addDetail = addDetail.substring(0, 50);
        }
        saveReqeust(name,addDetail);

    }
    
    private void saveReqeust(String name,String addDetail) {
        LoadingDialog.showDialog(this);
        BroadBaseInfoReqBean reqBean = new BroadBaseInfoReqBean();
        reqBean.subsNum = mAccount;
        reqBean.name = name;
        reqBean.detail = addDetail;
        // Only the county id is sent; the city is implied by the county.
        reqBean.cid = mCountyId;
        
        HttpTools.addRequest(BroadBandBaseInfoActivity.this, reqBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                MLog.d(TAG, "saveReqeust response:" + response);
                LoadingDialog.dismissDialog(BroadBandBaseInfoActivity.this);
                BroadBaseInfoResBean resBean = new BroadBaseInfoResBean(response);
                if (resBean.isSuccess()) {
                    // On success the server's addr value is passed on, and the mode decides
                    // between moving forward and returning to the caller.
                    if (mActionFlag == FLAG_ADD) {
                        jumpFaultPage(resBean.addr);
                    } else {
                        resultBackPage(resBean.addr);
                    }
                } else {
                    MyToast.show(BroadBandBaseInfoActivity.this, resBean.getMessage());
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog(BroadBandBaseInfoActivity.this);
                MyToast.show(BroadBandBaseInfoActivity.this, "网络连接失败");
            }
        });
    }
    
    private void jumpFaultPage(String address) {
        Intent mIntent = new Intent(this, BroadBandFaultActivity.class);
        // The original JSON and the county id are forwarded, so the fault screen receives the same
        // data this screen got plus the server address. finish then removes this form from the
        // back stack.
        mIntent.putExtra("data", mResponse);
        mIntent.putExtra("account", mAccount);
        mIntent.putExtra("cid", mCountyId);
        mIntent.putExtra("name", mBroadBandNameET.getText().toString().trim());
        mIntent.putExtra("address", address);
        mIntent.putExtra("addDetail", mAddaDetailET.getText().toString().trim());
        startActivity(mIntent);
        finish();
    }

    private void resultBackPage(String address) {
        Intent data = new Intent();
        data.putExtra("name", mBroadBandNameET.getText().toString().trim());
        data.putExtra("cid", mCountyId);
        data.putExtra("address", address);
        data.putExtra("addDetail", mAddaDetailET.getText().toString().trim());
        // The caller must match result code 1003 to read the updated name, county id and address.
        setResult(1003, data);
        finish();
    }
    
    public void recordMenuId(String menuId) {
        // Logs the same menu id to the click log and to the count table.
        DBUtil.saveClickLog(menuId);
        HbDataBaseHelper.incrementCount(this, menuId);
    }
    
}
