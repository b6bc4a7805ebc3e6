/*
 * An Android screen that looks up broadband order progress by a user-entered value of a chosen
 * query type, lists the returned orders in an expandable list, and fetches one order's details
 * when its group is expanded. On start it shows a one-time tip dialog, wires the views, then calls
 * isQuery to restore the previous query. isQuery either reloads cached orders from the local
 * database, repeats the request, shows a stored failure message, or prefills the field from login
 * or binding data. State is shared through the "query_content" preferences, keyed by intents_type
 * and by the two key names taken from the launching intent, and through a database table whose
 * rows are tagged with intents_type. Both network paths write back to these stores, so the next
 * visit can restore what was last shown.
 */
package com.brinetor.mobile.broadband;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.commt.BbBindInfo;
import com.brinetor.mobile.broadband.treatproexpandt.TreatmentDetailsAdapter;
import com.brinetor.mobile.broadband.treatproexpandt.TreatproDataBaseHelper;
import com.brinetor.mobile.broadband.treatprot.ActionItem;
import com.brinetor.mobile.broadband.treatprot.Olsbean;
import com.brinetor.mobile.broadband.treatprot.QuickAction;
import com.brinetor.mobile.broadband.treatprot.TreartmentTipDialog;
import com.brinetor.mobile.broadband.treatprot.Treatdetailbean;
import com.brinetor.mobile.broadband.treatprot.TreatmentProDetailReqBean;
import com.brinetor.mobile.broadband.treatprot.TreatmentProDetailResBean;
import com.brinetor.mobile.broadband.treatprot.TreatmentProReqBean;
import com.brinetor.mobile.broadband.treatprot.TreatmentProResBean;
import com.brinetor.mobile.broadband.utilt.BbUtils;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.ScrollforExpandListView;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is configured entirely by the launching intent's extras, so one class serves every
 * screen variant selected by actionbar_tag and intents_type.
 */
public class TreatmentProinstallActivity extends BaseActivity{

	TextView tip;
	EditText edit_num;
	public  ScrollforExpandListView listview;
	Button btn_search;
	ImageView img_query;
	int intent_type;
	UIActionBar mUIActionBar;
	int actionbar_tag;
	SQLiteDatabase treatproListSql;
	List<Olsbean> olsbeanlist;
	List<Treatdetailbean> detaillist;
	TreatmentDetailsAdapter t_adapter;
	SharedPreferences.Editor editor;
	LinearLayout layout_query;
	/**
	 * query_qt holds the query type code "1" to "4". The default "3" matches the phone icon, but
	 * isQuery replaces it with the stored value before any search can run.
	 */
	String query_qt="3",intent_os,intent_cn,phone,intent_oi;           //编辑类型
	/**
	 * intents_type is used in three ways: as the preference key prefix, as the database sqltype
	 * tag, and to choose which click-log codes are recorded.
	 */
	String query_qtkey,query_qnkey,intents_type;
	UserInfoSharedPreferences userinfo;
	BbBindInfo bbBindInfo;
	View no_data,no_newtwork;
	TextView no_data_text,bb_treatmentpro_smalltip_text;
	ScrollView bb_treatmentpro_srollview;
	/**
	 * This preferences file holds only the FIRST flag read by userIsfirst.
	 */
	private final String SHARE_APP_TAG = "user_Isfirst";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broad_band_treatpro_ment);
		userIsfirst();
		initControl();
	}
	/**
	 * FIRST defaults to true and is committed as false before the dialog opens, so the tip dialog
	 * appears only until that flag has been stored once.
	 */
	private void userIsfirst() {
		SharedPreferences setting = getSharedPreferences(SHARE_APP_TAG, Context.MODE_PRIVATE);
		Boolean user_first = setting.getBoolean("FIRST", true);
		if(user_first){
			setting.edit().putBoolean("FIRST", false).commit();
			initDialog();
		}
	}
	/**
	 * The launching intent must carry extras, because getExtras() is dereferenced directly.
	 * isQuery runs last because it needs every view, the adapter, userinfo and bbBindInfo to be
	 * assigned already.
	 */
	private void initControl(){
		Intent intent = getIntent();
		intent_type = intent.getExtras().getInt("intent_type");
		query_qtkey = intent.getExtras().getString("query_qtkey");
		query_qnkey = intent.getExtras().getString("query_qnkey");
		actionbar_tag = intent.getExtras().getInt("actionbar_tag");
		intents_type = intent.getExtras().getString("intents_type");
		mUIActionBar=(UIActionBar) findViewById(R.id.ui_actionbar_fault_broadband_w);
		// Tags 1 to 3 each set a title; any other value leaves the action bar's layout title
		// unchanged.
		if(actionbar_tag==1){
			mUIActionBar.setTitle("装机进度");
		}else if(actionbar_tag==2){
			mUIActionBar.setTitle("移机进度");
		}else if(actionbar_tag==3){
			mUIActionBar.setTitle("修障进度");
		}
		mUIActionBar.setOnLeftBtnToBack(this, true);
		// This editor is kept in a field so that the response callbacks write into the same
		// "query_content" file that isQuery reads.
		SharedPreferences preferences = getSharedPreferences("query_content",Context.MODE_PRIVATE);
		editor =  preferences.edit();
		tip=(TextView) findViewById(R.id.bb_treatmentpro_tip);
		img_query=(ImageView) findViewById(R.id.bb_treatpro_war_query_img);
		bb_treatmentpro_smalltip_text = (TextView) findViewById(R.id.bb_treatmentpro_smalltip_text);
		bb_treatmentpro_srollview=(ScrollView) findViewById(R.id.bb_treatmentpro_srollview);
		edit_num=(EditText) findViewById(R.id.bb_treatpro_war_query_edit);
		userinfo = new UserInfoSharedPreferences(this);
		bbBindInfo = BbUtils.getBroadbandInfo(this);
		layout_query=(LinearLayout) findViewById(R.id.bb_treatpro_war_query_layout);
		layout_query.setOnClickListener(click);
		btn_search=(Button) findViewById(R.id.bb_treatpro_war_search_btn);
		btn_search.setOnClickListener(click);
		listview=(ScrollforExpandListView) findViewById(R.id.bb_treatpro_process_order_listview);
		listview.setOnGroupExpandListener(groupExpandListener);
		no_data=findViewById(R.id.treatpro_nodata_error);
		no_data_text=(TextView)findViewById(R.id.treatpro_nodata_error_text);
		no_newtwork=findViewById(R.id.treatpro_nonetwok_error);
		// olsbeanlist is assigned only here and is handed to the adapter; later code only clears
		// and refills it, so notifyDataSetChanged is enough to refresh the list.
		olsbeanlist=new ArrayList<Olsbean>();
		t_adapter=new TreatmentDetailsAdapter(this, olsbeanlist);
		listview.setAdapter(t_adapter);	
		isQuery();
	}
	
	/**
	 * All groups are collapsed after a new search so that no expanded group stays open over data
	 * that is being replaced.
	 */
	private void closealllist(){
		for (int i = 0; i < listview.getExpandableListAdapter().getGroupCount(); i++) {
			listview.collapseGroup(i);
		}
	}
	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bb_treatpro_war_query_layout:
				showQuickAction(v);
				break;
			case R.id.bb_treatpro_war_search_btn:
			    MLog.d("TreatmentProwarrantyActivity", "ss="+query_qt);
				if(getCurrentFocus()!=null){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// The length limit depends on the query type: 30 for "4", 18 for "2" and 12 for
				// "3", with no limit for "1". For example, 13 characters with type "3" shows a
				// toast and sends no request.
				if(edit_num.getText().toString().length()>30 && query_qt.equals("4")){
					MyToast.show(TreatmentProinstallActivity.this,  "宽带账号最长不能超过30个字符");
				}else if(edit_num.getText().toString().length()>18 && query_qt.equals("2")){
					MyToast.show(TreatmentProinstallActivity.this,  "身份证号最长不能超过18个字符");
				}else if(edit_num.getText().toString().length()>12 && query_qt.equals("3")){
					MyToast.show(TreatmentProinstallActivity.this,  "联系电话最长不能超过12个字符");
				}else{
				httpclientTreatment(intent_type, query_qt, edit_num.getText().toString().trim());
				closealllist();
				}
				// These click-log branches run whether or not validation passed. An intents_type
				// other than "1", "2" or "3" records nothing.
				if (intents_type.equals("1")) {
					DBUtil.saveClickLog("1.12.2.3.1");
					HbDataBaseHelper.incrementCount(TreatmentProinstallActivity.this, "1.12.2.3.1");
					
				}
				if (intents_type.equals("2")) {
					DBUtil.saveClickLog("1.12.2.1.1");
					HbDataBaseHelper.incrementCount(TreatmentProinstallActivity.this, "1.12.2.1.1");
					
				}
				if (intents_type.equals("3")) {
					DBUtil.saveClickLog("1.12.2.2.1");
					HbDataBaseHelper.incrementCount(TreatmentProinstallActivity.this, "1.12.2.2.1");
					
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * At most one group stays open: each other expanded group is collapsed, and then details are
	 * requested for the group that just expanded.
	 */
	ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			if (intents_type.equals("1")) {
				DBUtil.saveClickLog("1.2.2.3.1.1");
				HbDataBaseHelper.incrementCount(TreatmentProinstallActivity.this, "1.2.2.3.1.1");
			}
			if (intents_type.equals("2")) {
				DBUtil.saveClickLog("1.12.2.1.1.1");
				HbDataBaseHelper.incrementCount(TreatmentProinstallActivity.this, "1.12.2.1.1.1");
			}
			if (intents_type.equals("3")) {
				DBUtil.saveClickLog("1.12.2.2.1.1");
				HbDataBaseHelper.incrementCount(TreatmentProinstallActivity.this, "1.12.2.2.1.1");
			}
			int cnt = listview.getExpandableListAdapter().getGroupCount();
			for (int i = 0; i < cnt; i++) {
				if (groupPosition != i && listview.isGroupExpanded(i)) {
					listview.collapseGroup(i);
				}
			}
			// Details are fetched only if the group is still expanded after the loop, using the
			// order at the same index in olsbeanlist.
			if (listview.isGroupExpanded(groupPosition)) {
				Olsbean ols=olsbeanlist.get(groupPosition);	
				httpclientStartTreatmentProDetail(intent_type,ols);
			}
		}
	};

	/**
	 * A new vertical menu is built on each tap and anchored to the tapped view.
	 */
	private void showQuickAction(View view) {
		QuickAction quickaction=new QuickAction(this, QuickAction.VERTICAL);
		addQuickAction(quickaction);
			quickaction.show(view);
	}

	/**
	 * Each item's action id selects an icon and a query type: id 0 maps to "2", id 1 to "3" and id
	 * 3 to "4". The chosen type takes effect on the next search.
	 */
	private void addQuickAction(QuickAction quickAction) {
		quickAction.addActionItem(new ActionItem(1,"联系电话",getResources().getDrawable(R.drawable.treatpro_phone_img02)));
		quickAction.addActionItem(new ActionItem(3,"宽带账号",getResources().getDrawable(R.drawable.treatpro_broadbandnum_img02)));
		quickAction.addActionItem(new ActionItem(0,"身份证号",getResources().getDrawable(R.drawable.treatpro_idnum_img02)));
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 0:
					img_query.setImageResource(R.drawable.treatpro_idnum_img);
					query_qt="2";
					break;
				case 1:
					img_query.setImageResource(R.drawable.treatpro_phone_img);
					query_qt="3";
					break;
				case 2:
					img_query.setImageResource(R.drawable.treatpro_num_img);
					query_qt="1";
					break;
				case 3:
					img_query.setImageResource(R.drawable.treatpro_broadbandnum_img);
					query_qt="4";
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * The loading dialog is closed in both callbacks. On success the order list, the status "1",
	 * the tip and the database snapshot are refreshed. On failure the status "2" and the server
	 * message are stored, and the list is replaced by the no-data view.
	 */
	private void httpclientTreatment( int type,String qt,String qn){
		LoadingDialog.showDialog(this);
		TreatmentProReqBean bean = new TreatmentProReqBean();
		bean.qn = qn;
		bean.qt = qt;
		bean.type = type;
		HttpTools.addRequest(TreatmentProinstallActivity.this, bean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(TreatmentProinstallActivity.this);
				TreatmentProResBean bean=new TreatmentProResBean(response);	
				bb_treatmentpro_smalltip_text.setVisibility(View.GONE);
				bb_treatmentpro_srollview.setVisibility(View.VISIBLE);
				if (bean.isSuccess()) {
					no_newtwork.setVisibility(View.GONE);
					no_data.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					tip.setText(bean.getTip());
					olsbeanlist.clear();
					olsbeanlist.addAll(bean.olsbean);
					t_adapter.notifyDataSetChanged();
					editor.putString(intents_type, "1");
					// Like the status and message keys, the tip is kept per intents_type.
					editor.putString(intents_type+"tip", bean.getTip());
					editor.commit();
					savelistdata( olsbeanlist);
				} else {
					editor.putString(intents_type+"message", bean.getMessage());
					editor.putString(intents_type, "2");
					editor.commit();
					no_data_text.setText(bean.getMessage());
					listview.setVisibility(View.GONE);
					no_newtwork.setVisibility(View.GONE);
					no_data.setVisibility(View.VISIBLE);
					tip.setText("");
				}
				// This runs after either branch, so isQuery restores the last query type and text
				// whether the request succeeded or not.
				editor.putString(query_qtkey, query_qt);
				editor.putString(query_qnkey, edit_num.getText().toString());
				editor.commit();
				// isQuery reads this per-type timestamp to decide whether the cached rows are
				// recent enough to show without a new request.
				SharedPreferencesUtil.putLong(TreatmentProinstallActivity.this,"last_time"+intents_type, System.currentTimeMillis());
			}
			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(TreatmentProinstallActivity.this);
				listview.setVisibility(View.GONE);
				no_data.setVisibility(View.GONE);
				bb_treatmentpro_srollview.setVisibility(View.VISIBLE);
				bb_treatmentpro_smalltip_text.setVisibility(View.GONE);
				no_newtwork.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Rows already tagged with this intents_type are cleared before each item is tagged and
	 * inserted again. The stored snapshot is therefore replaced, not appended, and each screen
	 * variant keeps its own rows.
	 */
	private void savelistdata(List<Olsbean> adlist) {
		TreatproDataBaseHelper helper = TreatproDataBaseHelper.getHelper(this);
		helper.clearHbUnit(intents_type);
		for (int i = 0; i < adlist.size(); i++) {
			adlist.get(i).setSqltype(intents_type);
			helper.saveProvinceUnit(adlist.get(i));
		}

	}
	
	/**
	 * Child data is cleared before sending so that the details of a previously expanded order do
	 * not appear under the new group while loading.
	 */
	private void httpclientStartTreatmentProDetail(int type,final Olsbean olsdata) {
		LoadingDialog.showDialog(this);
		TreatmentProDetailReqBean bean = new TreatmentProDetailReqBean();
		bean.type = type;
		bean.oi = olsdata.getOi();
		t_adapter.clearChildData();
		t_adapter.notifyDataSetChanged();
		HttpTools.addRequest(this, bean, new HttpTools.ResponseListener() {

			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(TreatmentProinstallActivity.this);
				TreatmentProDetailResBean data = new TreatmentProDetailResBean(response);
				// On success, the first detail's dt and con and the response's os are copied into
				// the group bean, and the whole list is saved again so that cached rows carry
				// these fields.
				if (data.isSuccess()) {
					data.tdbean.get(0).setCn(olsdata.getCn());
					olsdata.setDt(data.tdbean.get(0).getDt());
					olsdata.setCon(data.tdbean.get(0).getCon());
					olsdata.setOs(data.getOs());
					t_adapter.setChildData(data.tdbean);
					t_adapter.notifyDataSetChanged();
					savelistdata(olsbeanlist);
				} else
					MyToast.show(TreatmentProinstallActivity.this, data.getMessage());
			}
			
			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(TreatmentProinstallActivity.this);
				Toast.makeText(TreatmentProinstallActivity.this, "服务器连接失败", 1000).show();
			}
			
		});
	}

	private void isQuery() {// 本地如果记录了上一次的受理号就要去查询
		SharedPreferences p = getSharedPreferences("query_content",Context.MODE_PRIVATE);
		query_qt=p.getString(query_qtkey, "3");
		String qn = p.getString(query_qnkey, "");
		String isok=p.getString(intents_type, "");
		String message=p.getString(intents_type+"message", "");
		String tips=p.getString(intents_type+"tip", "");
		edit_num.setText(qn);
		// The icon follows the restored type. A value outside "1" to "4" leaves the layout's
		// default image.
		if (query_qt.equals("1")) {
			img_query.setImageResource(R.drawable.treatpro_num_img);
		} else if (query_qt.equals("2")) {
			img_query.setImageResource(R.drawable.treatpro_idnum_img);
		} else if(query_qt.equals("4")){
			img_query.setImageResource(R.drawable.treatpro_broadbandnum_img);
		}else if(query_qt.equals("3")){
			img_query.setImageResource(R.drawable.treatpro_phone_img);
		} 
		// A stored status of "1" means the last search for this intents_type succeeded.
		if(isok.equals("1")){
			bb_treatmentpro_smalltip_text.setVisibility(View.GONE);
			bb_treatmentpro_srollview.setVisibility(View.VISIBLE);
			no_newtwork.setVisibility(View.GONE);
			no_data.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			TreatproDataBaseHelper helper = TreatproDataBaseHelper.getHelper(this);		
			long lastTime = SharedPreferencesUtil.getLong(this,"last_time"+intents_type,0);
			// The cache is used only if the table has any rows (counted across all types), a
			// timestamp exists, and it is at most 3,600,000 ms old. Saved 40 minutes ago, the rows
			// are loaded locally; saved 61 minutes ago, the stored query is sent again.
			if (helper.getHbUnitRuntimeDao().countOf() != 0 && lastTime != 0 && System.currentTimeMillis() - lastTime <= 1 * 60 * 60*1000) {
				no_newtwork.setVisibility(View.GONE);
				no_data.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				List<Olsbean> trlist = TreatproDataBaseHelper.queryAllHbUnitBytype(this,intents_type);
				olsbeanlist.clear();
				olsbeanlist.addAll(trlist);
				t_adapter.notifyDataSetChanged();
				tip.setText(tips);
			}else{			
			 httpclientTreatment(intent_type, query_qt, qn);
			}
		}else if(isok.equals("2")){
			no_data.setVisibility(View.VISIBLE);
			no_data_text.setText(message);
			bb_treatmentpro_smalltip_text.setVisibility(View.GONE);
			bb_treatmentpro_srollview.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			tip.setText("");
		}else{
			bb_treatmentpro_smalltip_text.setVisibility(View.VISIBLE);
			bb_treatmentpro_srollview.setVisibility(View.GONE);
			if(!userinfo.getPhoneNumber().equals("")&&userinfo.isLogin()){
				phone=userinfo.getPhoneNumber();
			}else if(bbBindInfo!=null&&!TextUtils.isEmpty(bbBindInfo.bbbandnum)){
				MLog.d("ss","kuan="+bbBindInfo.bbbandnum);
				img_query.setImageResource(R.drawable.treatpro_broadbandnum_img);
				phone=bbBindInfo.bbbandnum;
				query_qt = "4";
			}else{
				phone="";
			}
			edit_num.setText(phone);
		}
	}
	
	/**
	 * The dialog is shown before its window attributes are read. It is then resized to the full
	 * width and height of the default display.
	 */
	private void initDialog(){
		TreartmentTipDialog dialog = new TreartmentTipDialog(this);
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		p.width = d.getWidth();
		p.height = d.getHeight();
		dialog.getWindow().setAttributes(p);
	}
	/**
	 * The analytics hooks run before the superclass calls in both onResume and onPause.
	 */
	@Override
	protected void onResume() {
		UmengUtils.onResume(TreatmentProinstallActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengUtils.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
