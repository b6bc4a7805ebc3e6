/*
 * Runs the broadband services screen: a header that shows either a bind button or the bound
 * account's details, and a two-column grid of service tiles. On resume, when beRefresh is set, it
 * picks one login path: a bind-status query for a logged-in app user, a login with remembered
 * speed-up credentials, or autoLogin from stored bind info. Tile clicks either open a page at once
 * or store the target in flag and start a login. The network response or a login/bind activity
 * result then reaches loginSuccess, whose jumpPage opens the flagged page and resets flag.
 * loginBean holds the latest successful login response and is read by the tiles and every jump
 * method.
 */
package com.brinetor.mobile.broadband;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.adaptert.BbServicesAdapter;
import com.brinetor.mobile.broadband.bean.commt.BbBindInfo;
import com.brinetor.mobile.broadband.bean.commt.BbLoginReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbLoginResBean;
import com.brinetor.mobile.broadband.bean.commt.BroadBandServicesItem;
import com.brinetor.mobile.broadband.utilt.AddressUtil;
import com.brinetor.mobile.broadband.utilt.BbUtils;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.configs.MenuId;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.http.HttpTools.ResponseListener;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.util.ArrayList;
import java.util.List;

/***
 * @description 宽带服务
 */
@ContentViewById(R.layout.activity_broadband)
public class BbServicesActivity extends BaseActivity {
	private static final String TAG = BbServicesActivity.class.getSimpleName();
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them and also on
	 * the literal 110.
	 */
	private static final int CODE_LOGIN = 100;
	private static final int CODE_BIND = 101;
	private static final int CODE_OLD_BIND = 102;

	/**
	 * Static, so every instance shares it. initData sets it true and onResume clears it after one
	 * login check. Returning from a child activity therefore does not query again unless other
	 * code sets it back to true.
	 */
	public static boolean beRefresh = true; // 添加是否从外部跳转的标志问题

	@ViewById(R.id.ui_actionbar)
	UIActionBar mUIActionBar;
	private Context mContext;
	@ViewById(R.id.gridView)
	GridView gridView;
	private BbServicesAdapter adapter = null;
	/**
	 * The adapter is built on this same list, so tiles added or edited here appear after
	 * notifyDataSetChanged.
	 */
	private List<BroadBandServicesItem> moduleList = null;
	@ViewById(R.id.broadband_bind_btn)
	LinearLayout broadbandBindBtn;
	@ViewById(R.id.broadband_info_layer)
	RelativeLayout broadbandInfoLayer;
	@ViewById(R.id.broadband_account)
	TextView broadbandAccountTv;
	@ViewById(R.id.broadband_type)
	TextView broadbandTypeTv;
	@ViewById(R.id.broadband_user_name)
	TextView broadbandUserTv;
	@ViewById(R.id.expiration_date)
	TextView expirationDateTv;
	private UserInfoSharedPreferences userInfo = null;
	/**
	 * Null until a login or bind request succeeds or a login activity returns one. Its an field is
	 * the broadband account and bind is compared against "1" to decide whether the account is
	 * bound.
	 */
	private BbLoginResBean loginBean;
	/**
	 * bbSpeedItem is kept so setSpeedUI can rewrite its text in place. The other items are only
	 * added to the list.
	 */
	private BroadBandServicesItem bbSpeedItem, bbFaultItem, bbTreatmentItem,bbNewInstallItem,bbRenewalItem,placeholderItem;
	/**
	 * Only 0, 1, 3, 5 and 6 are assigned here. jumpPage continues for 1, 3, 5 and 6 once login
	 * finishes, then resets the flag to 0.
	 */
	private int flag = 0;// 0点击宽带绑定 1点宽带提速 2 账户绑定 3宽带报障 4 新装宽带 5续约宽带 6工单处理进度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity itself, used as the context for the listeners, intents and utility calls
		// below.
		mContext = this;

	}

	@Override
	public void initComponents() {
		super.initComponents();
		mContext = this;
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle("宽带服务");
	}

	@Override
	public void initData() {
		super.initData();
		userInfo = new UserInfoSharedPreferences(this);
		moduleList = new ArrayList<BroadBandServicesItem>();
		// The adapter wraps moduleList directly, and imageLoader is inherited from BaseActivity.
		adapter = new BbServicesAdapter(this, 0, moduleList, imageLoader);
		gridView.setAdapter(adapter);
		initModuleUI();
		beRefresh = true;
		AddressUtil.httpRequestFaultCityData(this); // 报障地址页的地市、区县列表
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
		// Only one of three login paths runs per refresh. A logged-in app user gets the bind
		// check. Otherwise remembered speed-up credentials are tried. Otherwise the stored bind
		// info is used.
		if (beRefresh) {
			if (userInfo.isLogin()) {
				// 检测宽带登录，绑定状态，能否自动登录
				checkBbBind();
			} else {
				// 原有的宽带提速自动登录逻辑
				if (SharedPreferencesUtil.getBoolean(this, "speedIsRemember", false)) {
					String speedAccount = SharedPreferencesUtil.getString(this, "acc", "");
					String passwd = SharedPreferencesUtil.getString(this, "pass", "");
					// Both the account and the password must be present. If only one is stored,
					// the leftover speed-up data is cleared instead.
					if (!TextUtils.isEmpty(speedAccount) && !TextUtils.isEmpty(passwd)) {
						oldBbSpeedLogin(speedAccount, passwd);
					} else {
						BbUtils.clearOldBbSpeedData(mContext); // 密码记录或帐号记录存在一个了，就不存在宽带提速的使用数据
					}
				} else {
					autoLogin();
				}
			}
			beRefresh = false;
		}

	}

	/**
	 * 检测是否已经绑定
	 */
	private void checkBbBind() {
		LoadingDialog.showDialog(this);
		// Uses the app account's phone number and password with opty 1 (broadband login) and tp 1,
		// per getBbLoginReqBean's parameter notes.
		BbLoginReqBean reqBean = getBbLoginReqBean(userInfo.getPhoneNumber(), userInfo.getPasswd(), 1, 1);
		HttpTools.addRequest(this, reqBean, new ResponseListener() {

			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(BbServicesActivity.this);
				MLog.d(TAG, response);
				BbLoginResBean bean = new BbLoginResBean(response);
				if (bean.isSuccess()) {
					// Stored even when unbound, so a later broadbandLogin sees bind not "1" and
					// opens the bind page instead of logging in again.
					loginBean = bean;
					boolean isBind = "1".equals(loginBean.bind);
					// The header switches to account details only when an account is returned and
					// bind is "1". Otherwise the bind button stays visible.
					if (!TextUtils.isEmpty(bean.an) && isBind) { // 已经登录
						BbUtils.clearOldBbSpeedData(mContext); // 新的绑定方式不将使用宽带提速了
						updateUI();
					}
				} else {

					MyToast.show(BbServicesActivity.this, bean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(BbServicesActivity.this);
				MyToast.show(BbServicesActivity.this, "网络连接失败");
			}
		});
	}

	/***
	 * 尝试自动登录
	 */
	private boolean autoLogin() {
		BbBindInfo bbBindInfo = BbUtils.getBroadbandInfo(mContext);
		// Returns true as soon as the request is sent, not when login succeeds. The stored user
		// name goes in as the password argument, and the stored opty is reused.
		if (bbBindInfo != null && !TextUtils.isEmpty(bbBindInfo.bbAccount)) {
			loginSubmit(bbBindInfo.bbAccount, bbBindInfo.bbUserName, bbBindInfo.opty, 1);
			return true;
		}
		return false;

	}

	/**
	 * 初始化功能模块UI
	 */
	private void initModuleUI() {
		// The header starts on the bind button and changes only when updateUI runs.
		showBroadBandBindBtn(true);// 默认显示绑定按钮
		bbSpeedItem = new BroadBandServicesItem();
		bbSpeedItem.moduleName = "宽带提速";
		// The types 1, 3, 5 and 7 are the cases in the grid click switch. The placeholder's -1
		// falls to default.
		bbSpeedItem.moduleType = 1;
		bbSpeedItem.descr = "一键提速，高达20M";
		bbSpeedItem.topTip = "";
		moduleList.add(bbSpeedItem);

		bbFaultItem = new BroadBandServicesItem();
		bbFaultItem.moduleName = "宽带报障";
		bbFaultItem.moduleType = 3;
		bbFaultItem.descr = "宽带故障处理更加便捷 ";
		bbFaultItem.topTip = "";
		moduleList.add(bbFaultItem);

		bbTreatmentItem = new BroadBandServicesItem();
		bbTreatmentItem.moduleName = "处理进度";
		bbTreatmentItem.moduleType = 5;
		bbTreatmentItem.descr = "宽带装、移、修进度查询";
		bbTreatmentItem.topTip = "";
		moduleList.add(bbTreatmentItem);

		bbRenewalItem = new BroadBandServicesItem();
		bbRenewalItem.moduleName = "续约宽带";
		bbRenewalItem.moduleType = 7;
		bbRenewalItem.descr = "宽带到期在线续约";
		bbRenewalItem.topTip = "";
		moduleList.add(bbRenewalItem);

		placeholderItem = new BroadBandServicesItem();
		placeholderItem.moduleName = "";
		placeholderItem.moduleType = -1;
		placeholderItem.descr = "";
		placeholderItem.topTip = "";
		// With the four tiles here the count is even, so no placeholder is added. With three, a
		// blank tile would fill the second column.
		if (moduleList.size() % 2 != 0) { // 两列网格：只在最后一行缺一格时补上
			moduleList.add(placeholderItem);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 控制绑定按钮的显示与否
	 * 
	 * @param visible
	 */
	private void showBroadBandBindBtn(boolean visible) {
		// The bind button and the info layer are mutually exclusive.
		broadbandBindBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
		broadbandInfoLayer.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	@Override
	public void addListener() {
		super.addListener();
		broadbandBindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With flag 0, jumpPage opens nothing after login, so this button only logs in and
				// refreshes the header.
				flag = 0;
				// Each click is counted under the same menu id in both DBUtil and
				// HbDataBaseHelper.
				DBUtil.saveClickLog("1.12.3");
				HbDataBaseHelper.incrementCount(mContext, "1.12.3");
				broadbandLogin();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes moduleList directly, the same list the adapter displays.
				BroadBandServicesItem data = moduleList.get(position);
				if (data.isEmptyData) {
					return;
				}
				switch (data.moduleType) { // 需要进入宽带状态的界面，先确定宽带登陆了没，哪种登陆。
				case 1:
					DBUtil.saveClickLog("1.12.1");
					HbDataBaseHelper.incrementCount(mContext, "1.12.1");
					// The speed tile needs bind "1", while the fault tile only needs a non-empty
					// account. So a fault page can open for an account whose bind is not "1".
					if (loginBean != null && "1".equals(loginBean.bind)) { // 直接跳转到宽带提速首页
						jumpSpeedPage();
					} else {
						flag = 1;
						broadbandLogin();
					}
					break;
				case 3:
					// 宽带报障
					DBUtil.saveClickLog("1.12.4");
					HbDataBaseHelper.incrementCount(mContext, "1.12.4");
					if (loginBean != null && !TextUtils.isEmpty(loginBean.an)) {
						jumpFaultPage();
					} else {
						flag = 3;
						broadbandLogin();
					}
					break;
				case 5:
					// 处理进度
					flag = 6;
					DBUtil.saveClickLog("1.12.2");
					HbDataBaseHelper.incrementCount(mContext, "1.12.2");
					jumpPage();
					break;
				case 7:
					// 续约宽带
					flag = 5;
					DBUtil.saveClickLog(MenuId.BROADBAND_RENEWALS);
					HbDataBaseHelper.incrementCount(mContext, MenuId.BROADBAND_RENEWALS);
					jumpPage();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * 登陆之前，要先判断账户是否绑定，绑定了什么宽带
	 */
	private void broadbandLogin() {
		if (userInfo.isLogin()) {
			// Example: loginBean with bind "0" opens the bind page, while a null loginBean or bind
			// "1" re-logs in with the app credentials.
			if (loginBean == null || "1".equals(loginBean.bind)) {// 无绑定信息或已绑定
				loginSubmit(userInfo.getPhoneNumber(), userInfo.getPasswd(), 1, 1);
			} else { // 未绑定
				jumpBandPage();
			}
		} else {
			// Without an app login, stored bind info is tried first. If there is none, the account
			// login screen opens, and its result arrives under CODE_LOGIN.
			boolean success = autoLogin();
			if (!success) {
				Intent intent = new Intent(mContext, WomAccountLoginActivity.class);
				startActivityForResult(intent, CODE_LOGIN);
			}
		}
	}

	/**
	 * 跳转宽带提速模块
	 */
	private void jumpSpeedPage() {
		Intent intent = new Intent(this, BbSpeedUpActivity.class);
		Bundle mBundle = new Bundle();
		// The whole login response travels under "data" as a Serializable.
		mBundle.putSerializable("data", loginBean);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/***
	 * 跳转宽带报障模块
	 */
	private void jumpFaultPage() {
		// st 2 opens the cue page with pro. Any other st loads the fault list with the user name,
		// account and address.
		if (loginBean.st == 2) {
			Intent intent = new Intent(this, BroadBandFaultCueActivity.class);
			intent.putExtra("pro", loginBean.pro);
			startActivity(intent);
		} else {
			BroadBandFaultActivity.loadFaultList(this, loginBean.un, loginBean.an, loginBean.addr);
		}
	}

	/***
	 * 处理进度
	 */
	private void jumpTreatmentPro() {
		Intent intent = new Intent(mContext, TreatmentProActivity.class);
		startActivity(intent);
	}

	/***
	 * 续约宽带：带分享的宽带网页
	 */
	private void jumpRenewalPage() {
		Intent intent = new Intent(mContext, BroadBandWebViewActivity.class);
		intent.putExtra("title", "续约宽带");
		intent.putExtra("url", Configs.BROADBAND_RENEWALS_URL);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled login leaves flag set, so the next successful
		// login still opens the earlier target.
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_LOGIN) {
				// opty defaults to 0, which matches no case, so nothing follows except that
				// loginBean is replaced.
				int type = data.getIntExtra("opty", 0);
				loginBean = (BbLoginResBean) data.getSerializableExtra("data");
				switch (type) {
				case 1:
					boolean isBind = "1".equals(loginBean.bind);
					if (!isBind) {// 未绑定
						jumpBandPage();
					}else{//已绑定
						loginSuccess(); //登录宽带成功
					}
					break;
				case 2:
					// For opty 2, bind "2" sends the user to old-user binding. Any other value
					// counts as logged in.
					if ("2".equals(loginBean.bind)) {
						jumpOldBandPage();
					} else {
						loginSuccess();
					}
					break;
				case 3:
					loginSuccess();
					break;
				default:
					break;
				}
			} else if (requestCode == CODE_BIND) {// 账户登录
				// After binding, the app account logs in again so loginBean reflects the new
				// binding before listener calls loginSuccess.
				loginSubmit(userInfo.getPhoneNumber(), userInfo.getPasswd(), 1, 1);
			} else if (requestCode == CODE_OLD_BIND) {
				loginBean = (BbLoginResBean) data.getSerializableExtra("data");
				loginSuccess();
			} else if (requestCode == 110) {
				loginSubmit2(userInfo.getPhoneNumber(), userInfo.getPasswd(), 1, 1);
			}
		}
	}

	/**
	 * 绑定成功，查询宽带情况显示UI，如果是从其他页面跳转进来操作的，跳转回目标页面
	 */
	private void loginSuccess() {
		// The header is updated only when an account is present, but jumpPage runs either way.
		if (!TextUtils.isEmpty(loginBean.an)) {
			updateUI();
		}
		jumpPage();
	}

	/**
	 * 跳转宽带绑定页面
	 */
	private void jumpBandPage() {
		Intent intent = new Intent(mContext, BbServicesLoginActivity.class);
		intent.putExtra("flag", BbServicesLoginActivity.FLAG_BIND);
		startActivityForResult(intent, CODE_BIND);
	}

	/**
	 * 跳转老宽带用户绑定页面
	 */
	private void jumpOldBandPage() {
		Intent intent = new Intent(mContext, BbServicesLoginActivity.class);
		intent.putExtra("flag", BbServicesLoginActivity.FLAG_OLD_BIND);
		// The uid from the last response is passed on to the old-user bind screen.
		intent.putExtra("uid", loginBean.uid);
		startActivityForResult(intent, CODE_OLD_BIND);
	}

	/**
	 * 登录新宽带
	 * 
	 * @param ud
	 * @param ps
	 * @param opty
	 */
	private void loginSubmit(String ud, String ps, final int opty, int tp) {
		LoadingDialog.showDialog(this);
		BbLoginReqBean reqBean = getBbLoginReqBean(ud, ps, opty, tp);
		// opty is passed as the fourth argument. listener branches on code values 1 and 2, the
		// same values opty takes.
		HttpTools.addRequest(this, reqBean, listener, opty);
	}
	
	private void loginSubmit2(String ud, String ps, final int opty, int tp) {
		LoadingDialog.showDialog(this);
		BbLoginReqBean reqBean = getBbLoginReqBean(ud, ps, opty, tp);
		HttpTools.addRequest(this, reqBean, listener2, opty);
	}

	/**
	 * Shared by every loginSubmit call. Example: the speed tile (flag 1) with a code 1 reply and
	 * bind "0" opens jumpBandPage. The same reply with flag 3 goes to loginSuccess, then
	 * jumpFaultPage.
	 */
	private ResponseListener listener = new ResponseListener() {

		@Override
		public void onResponse(String response, int code) {
			LoadingDialog.dismissDialog(BbServicesActivity.this);
			MLog.d(TAG, response);
			BbLoginResBean bean = new BbLoginResBean(response);
			if (bean.isSuccess()) { // 接口调用成功
				loginBean = bean;
				MLog.d("ss", bean.an);
				MLog.d("ss", loginBean.an);
				boolean isBind = "1".equals(bean.bind);
				if (code == 1 && flag == 1 && !isBind) {
					jumpBandPage();
				} else if (code == 2 && !bean.bind.equals("1")) {
					jumpOldBandPage();
				} else {
					loginSuccess();
				}
			} else {
				MyToast.show(BbServicesActivity.this, bean.getMessage());
			}
		}

		@Override
		public void onErrorResponse(VolleyError erro, int code) {
			LoadingDialog.dismissDialog(BbServicesActivity.this);
			MyToast.show(BbServicesActivity.this, "网络连接失败");
		}
	};

	/**
	 * Same as listener without the code 2 branch. Its unbound speed-tile case opens
	 * BroadBandBindActivity via jumpBandPage2.
	 */
	private ResponseListener listener2 = new ResponseListener() {

		@Override
		public void onResponse(String response, int code) {
			LoadingDialog.dismissDialog(BbServicesActivity.this);
			MLog.d(TAG, response);
			BbLoginResBean bean = new BbLoginResBean(response);
			if (bean.isSuccess()) { // 接口调用成功
				loginBean = bean;
				boolean isBind = "1".equals(bean.bind);
				if (code == 1 && flag == 1 && !isBind) {
					jumpBandPage2();
				} else {
					loginSuccess();
				}
			} else {
				MyToast.show(BbServicesActivity.this, bean.getMessage());
			}
		}

		@Override
		public void onErrorResponse(VolleyError erro, int code) {
			LoadingDialog.dismissDialog(BbServicesActivity.this);
			MyToast.show(BbServicesActivity.this, "网络连接失败");
		}
	};
	
	private void jumpBandPage2() {
		Intent intent = new Intent(mContext, BroadBandBindActivity.class);
		intent.putExtra("flag", BroadBandBindActivity.FLAG_BIND);
		// The result still returns under CODE_BIND, so onActivityResult logs in again through
		// loginSubmit and listener, not listener2.
		startActivityForResult(intent, CODE_BIND);
	}

	/***
	 * 登录成功，跳转相应模块
	 */
	private void jumpPage() {
		// Flags 1, 3, 5 and 6 open a page. 0 and any other value only reset.
		switch (flag) {
		case 1:
			jumpSpeedPage();
			break;
		case 3:
			jumpFaultPage();
			break;
		case 5:
			jumpRenewalPage();
			break;
		case 6:
			jumpTreatmentPro();
			break;
		default:
			break;
		}
		// Without this reset, a later login from the bind button would reopen the previous target.
		flag = 0; // 跳转到相应页后，对标识归0
	}

	/**
	 * 刷新UI
	 * 
	 * @param an
	 *            宽带帐号
	 * @param pn
	 *            产品名称
	 * @param un
	 *            用户姓名
	 * @param ed
	 *            过期时间
	 */
	private void setBroadbandUI(String an, String pn, String un, String ed) {
		broadbandAccountTv.setText(an); // 宽带账号
		broadbandTypeTv.setText(pn); // 产品信息
		broadbandUserTv.setText(un); // 用户姓名
		if (TextUtils.isEmpty(ed)) {
			expirationDateTv.setVisibility(View.GONE);
		} else {
			expirationDateTv.setText("宽带到期日期：" + ed);
		}
		// Once account details are set, the header hides the bind button.
		showBroadBandBindBtn(false);
	}

	/***
	 * 查询加速状态
	 */
	private void setSpeedUI(String has, String tr) {
		// A has value of "2" means a speed-up is running, and tr is appended as the remaining
		// time. Any other value restores the default text set in initModuleUI.
		if (has.equals("2")) { // 提速中
			bbSpeedItem.descr = "提速剩余" + tr;
			bbSpeedItem.topTip = "提速中";
			adapter.notifyDataSetChanged();
		} else {
			bbSpeedItem.descr = "一键提速，高达20M";
			bbSpeedItem.topTip = "";
			adapter.notifyDataSetChanged();
		}
	}

	/***
	 * 查询报障状态
	 * 
	 * @param st
	 *            0：未报障 1：已报障 2：报过障但是服务到期未报过障
	 */
	private void setFaultUI(int st) {
	}

	// 更新UI 设置宽带账号基本信息
	private void updateUI() {
		// Reads loginBean, so each caller assigns it before calling.
		setBroadbandUI(loginBean.an, loginBean.pn, loginBean.un, loginBean.ed);
		setSpeedUI(loginBean.has, loginBean.tr);
	}

	/***
	 * 检查宽带登录绑定状态
	 * 
	 * @param ud
	 *            ( 宽带帐号或者绑定手机号 )
	 * @param ps
	 *            （ 宽带密码或身份证 ）
	 * @param opty
	 *            （ 1.宽带登录2.原3G用户绑定身份验证）
	 * @param tp
	 *            （ 认证类型 1:宽带(ssd) 3:齿轮版(ssh)
	 */
	private BbLoginReqBean getBbLoginReqBean(String ud, String ps, int opty, int tp) {
		BbLoginReqBean reqBean = new BbLoginReqBean();
		reqBean.ud = ud;
		reqBean.ps = ps;
		reqBean.opty = opty;
		reqBean.tp = tp;
		// BbUtils fills in the remaining common request parameters.
		BbUtils.addOtherParameters(this, reqBean);
		return reqBean;
	}

	/***
	 * 使用原来宽带提速自动登录
	 * 
	 * @param speedAccount
	 * @param passwd
	 */
	private void oldBbSpeedLogin(String speedAccount, String passwd) {
		LoadingDialog.showDialog(this);
		// Builds the same request as getBbLoginReqBean(speedAccount, passwd, 2, 1).
		BbLoginReqBean reqBean = getBbSpeedLoginData(speedAccount, passwd);
		HttpTools.addRequest(this, reqBean, new ResponseListener() {

			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(BbServicesActivity.this);
				BbLoginResBean bean = new BbLoginResBean(response);
				if (bean.isSuccess()) {
					// Only bind "1" counts as logged in, as in listener. The speed-up login is then
					// stored for autoLogin and the old speed-up data is cleared, so later resumes
					// skip this path.
					if ("1".equals(bean.bind)) {
						BbUtils.recountLoginData(mContext, speedAccount, passwd, 2, bean.an);
						BbUtils.clearOldBbSpeedData(mContext);
						loginBean = bean;
						updateUI();
					}
				} else {
					MyToast.show(BbServicesActivity.this, bean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(BbServicesActivity.this);
				MyToast.show(mContext, "网络连接失败");
			}
		});
	}

	private BbLoginReqBean getBbSpeedLoginData(String speedAccount, String passwd) {
		BbLoginReqBean reqBean = new BbLoginReqBean();
		reqBean.ud = speedAccount; // ud ：用户名
		reqBean.ps = passwd; // ps: 密码
		reqBean.opty = 2; // 1.宽带登录2.原3G用户绑定身份验证(3G账号登录)
		reqBean.tp = 1; // 登录类型：1 ssd 3 ssh
		BbUtils.addOtherParameters(this, reqBean);
		return reqBean;
	}

	@Override
	protected void onPause() {
		// The Umeng pause is reported before super.onPause, mirroring onResume, where it is
		// reported after super.
		UmengUtils.onPause(this);
		super.onPause();
	}
}
