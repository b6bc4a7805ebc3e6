/*
 * Shows the current WLAN connection, the stored session state and nearby networks, and lets the
 * user log in, log off or open the system WLAN settings. Login and logoff use the bound
 * IWlanService when the application holds one. Otherwise they call WlanService's statics directly,
 * so both paths change the same stored session. Every action and every WlanListener callback ends
 * in refresh, which rebuilds the screen from current state. The activity is the application's
 * listener only while resumed.
 */
package com.brinetor.mobilewlan.wifi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WomApplication;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.brinetor.mobilewlan.service.WlanService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 轻松上网: 当前 WLAN 状态, 登录 (1.10.3) / 一键下线 (1.10.8), 附近热点 (点击 1.10.5.1, 运营商热点在前), 连接 (1.10.7)。
 */
@ContentViewById(R.layout.activity_wifi_main)
public class WifiMainPageActivity extends BaseActivity implements WlanListener {
	private static final String TAG = WifiMainPageActivity.class.getSimpleName();

	@ViewById(R.id.wifi_actionbar)
	UIActionBar mUIActionBar;
	@ViewById(R.id.wifi_state_tv)
	TextView stateTv;
	@ViewById(R.id.wifi_session_tv)
	TextView sessionTv;
	@ViewById(R.id.wifi_login_btn)
	Button loginBtn;
	@ViewById(R.id.wifi_logoff_btn)
	Button logoffBtn;
	@ViewById(R.id.wifi_connect_btn)
	Button connectBtn;
	@ViewById(R.id.wifi_list)
	ListView hotspotList;
	@ViewById(R.id.wifi_empty_tv)
	TextView emptyTv;

	/**
	 * Backing list of the adapter. refresh clears and refills it in place, so the adapter must
	 * keep this same instance.
	 */
	private final List<String> hotspots = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getString(R.string.core_wlan_title));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hotspots);
		hotspotList.setAdapter(adapter);
		// The empty view appears whenever refresh collects no SSIDs.
		hotspotList.setEmptyView(emptyTv);
	}

	@Override
	public void initData() {
		refresh();
	}

	@Override
	public void addListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count("1.10.3");
				boolean ok;
				WomApplication app = womApp();
				try {
					// Either path returns false when the current network is not a carrier hotspot.
					// A remote or other failure counts as false and shows the same prompt.
					ok = app != null && app.iWlanservice != null ? app.iWlanservice.doLogin()
							: WlanService.startSession(WifiMainPageActivity.this);
				} catch (Exception e) {
					MLog.e(TAG, "login", e);
					ok = false;
				}
				if (!ok) {
					MyToast.show(WifiMainPageActivity.this, "请先连接" + WlanService.CARRIER_SSID_PREFIX + "热点",
							Toast.LENGTH_SHORT);
				}
				// Runs whatever the outcome, so the buttons follow the stored session.
				refresh();
			}
		});
		logoffBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count("1.10.8");
				WomApplication app = womApp();
				try {
					// Both branches end the session with disconnect, since doLogOff calls
					// endSession with true.
					if (app != null && app.iWlanservice != null) {
						app.iWlanservice.doLogOff();
					} else {
						WlanService.endSession(WifiMainPageActivity.this, true);
					}
				} catch (Exception e) {
					MLog.e(TAG, "logoff", e);
				}
				refresh();
			}
		});
		connectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count("1.10.7");
				openWifiSettings();
			}
		});
		hotspotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				count("1.10.5.1");
				openWifiSettings();
			}
		});
	}

	/**
	 * Each tracked action is recorded twice: as a click log entry and as a per-id counter.
	 */
	private void count(String id) {
		DBUtil.saveClickLog(id);
		HbDataBaseHelper.incrementCount(this, id);
	}

	private WomApplication womApp() {
		// Null when the Application is not WomApplication. Callers then use the static WlanService
		// paths or skip listener registration.
		return getApplication() instanceof WomApplication ? (WomApplication) getApplication() : null;
	}

	private void openWifiSettings() {
		try {
			// If no activity handles the intent, a toast is shown instead of a crash.
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		} catch (ActivityNotFoundException e) {
			MyToast.show(this, "无法打开WLAN设置", Toast.LENGTH_SHORT);
		}
	}

	private void refresh() {
		String ssid = WlanService.currentSsid(this);
		stateTv.setText(ssid == null ? "未连接WLAN" : "已连接：" + ssid);
		long start = SharedPreferencesUtil.getLong(this, WlanService.PREF_START, 0);
		// start is epoch milliseconds, shown only as hours and minutes, so the date is dropped.
		if (start != 0) {
			sessionTv.setText("已登录，开始于 "
					+ new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(start)));
		} else {
			sessionTv.setText("未登录");
		}
		// Exactly one of the two buttons is enabled, depending on whether a session is stored.
		loginBtn.setEnabled(start == 0);
		logoffBtn.setEnabled(start != 0);
		hotspots.clear();
		try {
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Reads the last results only. refresh never starts a scan, so the list can be stale.
			List<ScanResult> results = wm == null ? null : wm.getScanResults();
			if (results != null) {
				List<String> others = new ArrayList<String>();
				for (ScanResult r : results) {
					// Skips empty names and any SSID already collected, because one network can
					// show up once per access point.
					if (r.SSID == null || r.SSID.length() == 0 || hotspots.contains(r.SSID) || others.contains(r.SSID)) {
						continue;
					}
					(WlanService.isCarrierSsid(r.SSID) ? hotspots : others).add(r.SSID);
				}
				// Carrier SSIDs went straight into the shown list and the rest are appended here,
				// so carrier hotspots come first, each group in scan order. Example: a scan of A,
				// C1, B, A, where only C1 has the carrier prefix, shows C1, A, B.
				hotspots.addAll(others);
			}
		} catch (SecurityException e) {
			// If reading scan results is refused, the list stays empty.
			MLog.e(TAG, "scan", e);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onHotspotFound(String ssid) {
		refresh();
	}

	@Override
	public void onLoginStateChanged(boolean online) {
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WomApplication app = womApp();
		if (app != null) {
			// Replaces any earlier listener, so only one screen gets callbacks.
			app.wlanListener = this;
		}
		refresh();
		UmengUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WomApplication app = womApp();
		// Clears the field only if it still points here, so a screen that registered meanwhile is
		// not unhooked.
		if (app != null && app.wlanListener == this) {
			app.wlanListener = null;
		}
		UmengUtils.onPause(this);
	}
}
