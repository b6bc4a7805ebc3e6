/*
 * Sends an eleven-character phone number to a server and shows the address, type, area code and
 * zip code it returns in four text views. The number is typed or filled in from a picked contact,
 * using startActivityForResult and two content-resolver queries: the contact id first, then that
 * contact's first phone row. Input is checked in attributionSearch before attempSearch sends a
 * request bean through HttpTools. initData and both failure paths write the same placeholder into
 * all four fields. The click values in the annotations match the method names attributionSearch
 * and openContactBook.
 */
package com.brinetor.mobile.utility;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utility.bean.comm.AttributionReqBean;
import com.brinetor.mobile.utility.bean.comm.AttributionResBean;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

@ContentViewById(R.layout.activity_attribution_search)
public class AttributionActivity extends BaseActivity{
    @ViewById(R.id.ui_actionbar_home)
    UIActionBar mUIActionBar;
    @ViewById(value = R.id.attribution_search_input)
    EditText mPhoneNumEt;
    @ViewById(value = R.id.address)
    TextView addressTv;
    @ViewById(value = R.id.type)
    TextView typeTv;
    @ViewById(value = R.id.area_code)
    TextView areaCodeTv;
    @ViewById(value = R.id.zip_code)
    TextView zipCodeTv;
    @ViewById(value = R.id.search_btn,click = "attributionSearch")
    Button searchButton;
    @ViewById(value = R.id.attribution_search_from_contact_btn,click = "openContactBook")
    ImageView contactButton;
    /**
     * Set by attributionSearch from the input box and read by attempSearch, so it must be assigned
     * before the request is built.
     */
    private String phoneNum;

    private final int  REQUEST_CONTACT =1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a click log under a fixed key each time the screen is created; a valid search
        // logs a longer key.
        DBUtil.saveClickLog("1.4.1");
    }


    @Override
    public void initComponents() {
        mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
        mUIActionBar.setOnLeftBtnToBack(this,true);
        mUIActionBar.setTitle(getResources().getString(R.string.attribution_title));
    }

    @Override
    public void initData() {
        super.initData();
        // Fills all four result fields with the placeholder before any search runs.
        showResult("无","无","无","无");
    }

    /**
     * Counts every tap, valid or not. Input that is empty or shorter than 11 characters gets the
     * length toast, so a 10-digit entry never reaches StringUtils.isPhoneNum. Longer entries go to
     * that check, and only a number that passes starts the request.
     */
    public void attributionSearch(View v){
        HbDataBaseHelper.incrementCount(this, "1.4.1.1");
        phoneNum=mPhoneNumEt.getText().toString();
        if(TextUtils.isEmpty(phoneNum)||phoneNum.length()<11){
            MyToast.show(this, "请输入11位手机号码！", Toast.LENGTH_SHORT);
        }else if(!StringUtils.isPhoneNum(phoneNum)){
            MyToast.show(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
        }else {
            attempSearch();
        }
    }

    /**
     * Opens the system contact picker on the contacts content URI; the chosen contact returns in
     * onActivityResult.
     */
    public void openContactBook(View v){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);// Action动作
        intent.setData(ContactsContract.Contacts.CONTENT_URI);// 设置数据存放的类型，android.content.ContentResolver.CURSOR_DIR_BASE_TYPE为Cursor集合
        startActivityForResult(intent,REQUEST_CONTACT);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 响应startActivityForResult方法
        if (resultCode == Activity.RESULT_OK) {
            // The number found for the picked contact replaces the input only when it is
            // non-empty, and the user still has to press search.
            Uri contactData = data.getData();// 此处的data是选中的联系人返回的Intent，系统原封不动的返回该值
            String usernumber = getPhoneNumber(contactData);// 根据联系人的ID获取此人的电话号码
            if(!TextUtils.isEmpty(usernumber)){
                mPhoneNumEt.setText(usernumber);
            }
        }
    }

    /**
     * Reads the _ID column from the first row of the picked contact's URI and closes the cursor
     * before returning it.
     */
    private String getContactId(Uri contactData){
        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
        cursor.moveToFirst();
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        cursor.close();
        return contactId;
    }

    /**
     * 获取联系人的电话号码
     *
     * @param contactData 联系人的相关信息
     */
    private String getPhoneNumber(Uri contactData) {
        String contactId = getContactId(contactData);
        // CommonDataKinds.Phone.CONTENT_URI表示电话号码的Uri
        // ContactsContract.CommonDataKinds.Phone.CONTACT_ID表示联系人ID
        @SuppressWarnings("deprecation")
        Cursor phone = getContentResolver().query(Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + " = " + contactId, null, null);
        // Stays null when the contact has no phone row, which onActivityResult treats as nothing
        // to fill.
        String usernumber=null;
        // The selection matches Phone.CONTACT_ID to the id, and only the first row returned is
        // read, so a contact with two numbers yields whichever the provider lists first.
        if (phone.moveToNext()) {
            // CommonDataKinds.Phone.NUMBER表示电话号码
            usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Removes dashes and spaces, so a number saved as 123-4567 8901 becomes 12345678901,
            // eleven characters that pass the length check; other characters such as '+' are kept.
            usernumber = usernumber.replaceAll("-","").replaceAll(" ","");
        }
        phone.close();
        return usernumber;
    }
    /**
     * Shows the loading dialog before sending, so each callback dismisses it first. The response
     * string is parsed into AttributionResBean, and its success flag chooses between showing the
     * four returned fields and showing the placeholder plus the server message.
     */
    private void attempSearch(){
        LoadingDialog.showDialog(this);
        //点击总数加1
        DBUtil.saveClickLog("1.4.1.1");
        AttributionReqBean bean =new AttributionReqBean();
        bean.setPhoneNum(phoneNum);
        HttpTools.addRequest(this,bean,new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int reqCode) {
                LoadingDialog.dismissDialog(AttributionActivity.this);
                AttributionResBean bean =new AttributionResBean(response);
                if(bean.isSuccess()){
                    showResult(bean);
                }else{
                    showResult("无","无","无","无");
                    MyToast.show(AttributionActivity.this, bean.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            // Network failures reset the fields to the placeholder so a result from an earlier
            // search does not stay on screen.
            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                LoadingDialog.dismissDialog(AttributionActivity.this);
                showResult("无","无","无","无");
                MyToast.show(AttributionActivity.this, "服务器连接失败", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The single place that writes the four result views; success, failure and initData all go
     * through it.
     */
    private void showResult(String address,String type,String areaCode,String zipCode){
        addressTv.setText(address);
        typeTv.setText(type);
        areaCodeTv.setText(areaCode);
        zipCodeTv.setText(zipCode);
    }

    /**
     * Maps bean fields in order: attribution to address, SIM type to type, then area code and zip
     * code.
     */
    private void showResult(AttributionResBean bean){
        showResult(bean.getAttribution(),bean.getSimType(),bean.getAreaCode(),bean.getZipCode());
    }
    /** UMeng OnResume */
    @Override
    protected void onResume() {
        // Analytics resume is reported before super.onResume, and pause before super.onPause
        // below, so each pair brackets a visible period.
        UmengUtils.onResume(this);
        super.onResume();
    }

    /** UMeng OnPause */
    @Override
    protected void onPause() {
        UmengUtils.onPause(this);
        super.onPause();
    }

}
