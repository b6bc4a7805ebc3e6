/*
 * Runs a user-started network speed test screen: it binds a test service, sends it a combined ping
 * and FTP upload/download command, and shows live progress on a gauge and text fields. A
 * background poller asks the service for its latest status message about once a second and passes
 * each one to the main-thread handler, which feeds updateUI. When the end marker for this screen's
 * command arrives, averages are read back from the test database and sent over UDP for a score,
 * and the returned score is drawn as up to five stars. Results are also kept in a shared Singleton
 * so a later visit can show them again, and they fill the share text and the feedback form. Setup
 * waits for the service connection and then runs init, initData02, addListener02, initUI and
 * initLoc in that order.
 */
package com.brinetor.mobile.ep;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brinetor.mobile.ep.bean.FeedbackInfo;
import com.brinetor.mobile.ep.config.Singleton;
import com.brinetor.mobile.ep.config.SpeedConfigs;
import com.brinetor.mobile.ep.listener.PhoneStateMonitor;
import com.brinetor.mobile.ep.test.TestConfigData;
import com.brinetor.mobile.ep.test.TestConfigUtil;
import com.brinetor.mobile.ep.ui.MyVerticalScrollor;
import com.brinetor.mobile.ep.ui.SpeedSurfaceView;
import com.rensalia.power.mobileservice.util.MobileUtil;
import com.rensalia.power.mobileservice.db.TestDBUtils;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.rensalia.power.mobileservice.comm.CommMessage;
import com.rensalia.power.mobileservice.data.PingData;
import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.FtpTestData;
import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.db.pojos.PingTestData;
import com.rensalia.power.mobileservice.server.comm.CmsObjectFactory;
import com.rensalia.power.mobileservice.server.comm.bean.score.CMSScoreTlv;
import com.rensalia.power.mobileservice.server.comm.bean.score.EpScoreTlv;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.server.comm.packet.Packet;
import com.rensalia.power.mobileservice.server.exception.CommandExecErrorException;
import com.rensalia.power.mobileservice.service.ITestService;
import com.rensalia.power.mobileservice.service.impl.HeartService;
import com.rensalia.power.mobileservice.util.DataFactory;
import com.rensalia.power.mobileservice.util.MyPhoneUtil;
import com.rensalia.power.mobileservice.util.udp.UDPUtil;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentViewById(R.layout.activity_test_speed)
public class MobileEpActivity extends BaseActivity {
	private static final String TAG = MobileEpActivity.class.getSimpleName();
	/**
	 * Message codes for the handler; the poller uses code 1 for status strings, and these four
	 * come from buttonEnable and ReportThread.
	 */
	private static final int SHOW_START_ERR = 5;
	private static final int SHOW_STAR_MESSAGE = 6;
	private static final int SHOW_TESTTING_NOTICE = 7;
	private static final int SHOW_GRADING_NOTICE = 8;
	@ViewById(R.id.ui_actionbar_home)
	UIActionBar mUIActionBar;
	@ViewById(R.id.myVerticalScrollor)
	private MyVerticalScrollor mMyVerticalScrollor;
	@ViewById(R.id.flow_packet_go)
	Button flaunt;
	/**
	 * View ids of the five small stars in display order; star i is drawn full when i is below the
	 * integer part of starLevel.
	 */
	private int[] smallStarIds = new int[] { R.id.smallStar1, R.id.smallStar2,
			R.id.smallStar3, R.id.smallStar4, R.id.smallStar5 };
	@ViewById(R.id.download_text)
	TextView downLoadText;
	@ViewById(R.id.ping_text)
	TextView pingText;
	@ViewById(R.id.upload_text)
	TextView upLoadText;
	@ViewById(R.id.btn_feedback)
	Button mBtnFeedback;
	AlertDialog dialog;
	@ViewById(R.id.test_result_layer)
	LinearLayout testResultLayer;// 菜单层
	@ViewById(R.id.diagnostic_down_text)
	TextView downText;
	@ViewById(R.id.diagnostic_up_text)
	TextView upText;

	/**
	 * Set from the binder on connect and cleared on disconnect; the start button and the poller
	 * skip their work while it is null.
	 */
	public ITestService testService;
	/** 测速仪表盘 */
	@ViewById(R.id.speed_surfaceview)
	SpeedSurfaceView mSurfaceView;
	private String shareContent;
	/** 星标评级 */
	private double starLevel = -1;
	/**
	 * Formats with at least one integer digit and exactly two decimals, so 1.5 becomes "1.50" and
	 * 0 becomes "0.00"; used for speeds and for the ping delay.
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	/** 5次下载速率 */
	private double[] downSpeed = new double[5];
	/** 5次上传速率 */
	private double[] upSpeed = new double[5];
	/** 命令ID */
	private int commId = -1;
	/** 平均延迟 */
	private int pingAvgDelay = 0;
	/** 丢包率 */
	private double pingLostRate = 0;
	/** 下载平均速率 */
	private double ftpDownAvg = 0;
	/** 上传平均速率 */
	private double ftpUpAvg = 0;
	/**
	 * True from mark until the score reply or the error is handled; together with isTestting it
	 * blocks the buttons and the back key.
	 */
	private boolean isgrading = false;
	/**
	 * Written by the registration broadcast and overwritten by isRegister when a test is started.
	 */
	private boolean registed = false;
	/**
	 * Set by updateUI when a progress message arrives, and cleared when the end marker
	 * (testObject -1) is seen or a score result is shown.
	 */
	private boolean isTestting = false;// 是否正在测试
	/**
	 * Poller started in initData02 and stopped in onDestroy.
	 */
	private MsgRunner msgRunner = null;
	/**
	 * Keeps init from running again on a reconnect, and tells onDestroy whether the receiver was
	 * registered.
	 */
	private boolean initSuccess = false;
	private Context mContext;
	/**反馈信息  */
	FeedbackInfo mFeedbackInfo = new FeedbackInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		DBUtil.saveClickLog("1.11");
		// The loading dialog stays up until init dismisses it, which happens only once the service
		// connects; all screen setup waits for that callback.
		LoadingDialog.showDialog(this);
		Intent testIntent = new Intent(this,
				com.rensalia.power.mobileservice.service.impl.TestService.class);
		try {
			// BIND_AUTO_CREATE starts the service if it is not running; onDestroy releases this
			// binding.
			bindService(testIntent, testServiceConnection, BIND_AUTO_CREATE);
			MLog.d(TAG, "reBindService");
		} catch (Exception e) {
			MLog.e(TAG, e.toString(), e, mContext);
		}

		
	}

	LocationClient mLocClient;

	/**
	 * Starts location updates whose results write latitude, longitude and address into the
	 * feedback record, so the feedback form carries the last fix received.
	 */
	private void initLoc() {
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setPriority(2);
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation arg0) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				try {
					// When a fix carries no address another request is made, and the coordinates
					// of this fix are stored anyway.
					if (location == null || !location.hasAddr()) {
						mLocClient.requestLocation();
					}
					mFeedbackInfo.lat = location.getLatitude();
					mFeedbackInfo.lng = location.getLongitude();
					String s = TextUtils.isEmpty(location.getAddrStr()) ? ""
							: location.getAddrStr();

					mFeedbackInfo.phoneAddress = s;
				} catch (Exception e) {
				}

			}
		});
		mLocClient.start();
	}

	PhoneStateMonitor mPhoneStateMonitor;

	/**
	 * Runs once, from the first service connection: it starts phone state listening so the
	 * feedback form can read cell data, then registers the receiver, starts the heart service and
	 * the poller, wires the buttons, restores earlier results and starts location.
	 */
	private void init() {
		mPhoneStateMonitor = new PhoneStateMonitor();
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The monitor gets service state, cell location, call state, data connection and signal
		// strength updates; onDestroy switches them off with LISTEN_NONE.
		mTelephonyManager.listen(mPhoneStateMonitor,
				PhoneStateListener.LISTEN_SERVICE_STATE
						| PhoneStateListener.LISTEN_CELL_LOCATION
						| PhoneStateListener.LISTEN_CALL_STATE
						| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
						| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		LoadingDialog.dismissDialog(this);

		initData02();
		addListener02();
		initUI();
		initSuccess = true;
		initLoc();

	}

	private void initData02() {
		// The receiver tracks registration broadcasts; onDestroy unregisters it only when
		// initSuccess is set, which means this call has run.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rensalia.power.mobileservice.register");
		registerReceiver(receiver, filter);
		// 心跳服务未运行时启动
		if (!MyPhoneUtil.signalServiceIsStart(mContext,
				"com.rensalia.power.mobileservice.service.impl.HeartService")) {
			Intent heartIntent = new Intent();
			heartIntent.setClass(mContext, HeartService.class);
			heartIntent.putExtra("isFirst", true);
			mContext.startService(heartIntent);
			MLog.d(TAG, "HeartService 核心服务启动成功...");
		}
		msgRunner = new MsgRunner();
		// The poller runs on its own thread so its blocking service calls and one-second sleeps
		// stay off the main thread.
		new Thread(msgRunner).start();
	}

	private ServiceConnection testServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			testService = ITestService.Stub.asInterface(service);
			// On a reconnect the screen is set up already and its poller still runs.
			if (!initSuccess) {
				init();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			testService = null;
		}
	};
	float rote1 = -30;

	/**
	 * Runs on the main thread; code 1 carries a status JSON string from the poller, and the other
	 * codes come from buttonEnable and ReportThread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateUI((String) msg.obj);
				break;
			// A score arrived or registration was requested: draw the stars, show the share button
			// only for more than three stars, reset the prompt and both busy flags, and scroll to
			// the result screen.
			case SHOW_STAR_MESSAGE:
				setSmallStar();
				flaunt.setVisibility(starLevel > 3 ? View.VISIBLE : View.GONE);
				setPromptText("测速");
				isTestting = false;
				isgrading = false;
				mMyVerticalScrollor.setToScreen(1);
				break;
			// Scoring failed; both busy flags are cleared so a test can be started again.
			case SHOW_START_ERR:
				setPromptText("测速");
				MyToast.show(MobileEpActivity.this, "评分失败，请稍后再试！",
						Toast.LENGTH_SHORT);
				isTestting = false;
				isgrading = false;
				break;
			case SHOW_TESTTING_NOTICE:
				MyToast.show(MobileEpActivity.this, "正在测速中,请稍后...",
						Toast.LENGTH_SHORT);
				break;
			case SHOW_GRADING_NOTICE:
				MyToast.show(MobileEpActivity.this, "正在评分中,请稍后...",
						Toast.LENGTH_SHORT);
				break;
			case 101:
				mMyVerticalScrollor.setToScreen(1);
				break;
			}

		}
	};
	private boolean computeUpAvgSpeed = false;
	private boolean computeDonwAvgSpeed = false;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// isRegistModel false marks the device unregistered, and a missing extra counts as
			// false.
			if (intent.getAction().equals(
					"com.rensalia.power.mobileservice.register")) {
				boolean isRegistModel = intent.getBooleanExtra(
						"isRegistModel", false);
				if (isRegistModel) {
					registed = true;
				} else {
					registed = false;
				}
			}
		}
	};

	// 初始化组件信息
	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setTitle("网络诊断");
		mUIActionBar.setOnLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving through the action bar clears the shared score and averages, so a new
				// visit restores nothing; the back key clears only the score.
				if (buttonEnable()) {
					Singleton.getInstance().setStarLevel(-1);
					Singleton.getInstance().setFtpUpAvg(0);
					Singleton.getInstance().setFtpDownAvg(0);
					Singleton.getInstance().setPingdelay(0);
					finish();
				}
			}
		});

		mUIActionBar.addRightAction(new UIActionBar.Action() {

			@Override
			public void performAction(View view) {
				if (buttonEnable()) {
					Intent i = new Intent(MobileEpActivity.this,
							NewResultActivity.class);
					startActivity(i);
				}
			}

			@Override
			public int getDrawable() {
				return R.drawable.speed_result_img;
			}
		});

		// Returning true consumes every touch on the result layer, so touches do not reach the
		// views beneath it.
		testResultLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		downLoadText.setText("— —");
		upLoadText.setText("— —");
		pingText.setText("— —");

		mMyVerticalScrollor = (MyVerticalScrollor) findViewById(R.id.myVerticalScrollor);
		// Reading the shared score here lets initUI, run later from init, restore the previous
		// run's results whenever a score other than -1 was kept.
		starLevel = Singleton.getInstance().getStarLevel();
	}

	/** 是否为联通网络 */
	private boolean isChinaUnicom() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// The current network operator must equal 46001 exactly; failing that, the subscriber id
		// is checked for that prefix, so either the network or the SIM can match.
		String operator = telManager.getNetworkOperator();
		if (operator != null) {
			if (operator.equals("46001")) {
				// 中国联通
				return true;
			}
		}

		operator = telManager.getSubscriberId();
		if (operator != null) {
			if (operator.startsWith("46001")) {
				return true;
			}
		}
		return false;
	}

	/** 是否为2G网络 */
	private boolean is2GNetWork() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		int type = telManager.getNetworkType();
		// Only the GPRS type is treated as 2G; any other network type returns false.
		if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
			return true;
		}
		return false;
	}

	/** 是否为联通非2G移动网络 */
	private boolean checkChinaUnicom() {
		// Used by testEnable as the alternative to 4G: the operator must match, the network must
		// not be GPRS, and the active connection must be mobile data.
		return isChinaUnicom() && !is2GNetWork() && isMobileNetWork();
	}

	/** 是否为4G网络 */
	private boolean checkNet4G() {
		boolean b = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isAvailable()) {
			MLog.d(TAG,
					"networkInfo.getSubtype:" + networkInfo.getSubtype());
			// Only the LTE subtype counts; with no active network, or one that is not available,
			// the result is false.
			if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE)
			{
				b = true;
			}
		}
		return b;
	}

	private boolean isMobileNetWork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null
				&& networkInfo.isAvailable()
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private void addListener02() {

		mSurfaceView
				.setButtonOnClickListener(new SpeedSurfaceView.ButtonOnClickListener() {
					@Override
					public void onClick() {
						// The click is recorded in both the click log and the count table before
						// any check runs.
						DBUtil.saveClickLog("1.11.1");
						HbDataBaseHelper
								.incrementCount(mContext, "1.11.1");
						// Nothing happens while the service is disconnected. buttonEnable rejects
						// while a test or grading is running. testEnable checks in order: busy, SD
						// card, 4G or a matching 3G network, and registration.
						if (testService != null && buttonEnable() && testEnable()) {
							try {
								mMyVerticalScrollor.setToScreen(0);
								CommMessage commMsg = creatTestComm();
								int id = testService.singleTest(commMsg
										.toJsonString());
								// A positive id is the command id: it is kept so updateUI can
								// match the end marker and the database reads fetch this run's
								// rows, and initView clears the previous results.
								if (id > 0) {
									commId = id;
									initView();
								} else if (id == 0) {
									MyToast.show(MobileEpActivity.this,
											"服务器正忙，请稍后再试...",
											Toast.LENGTH_SHORT);

									starLevel = 0;
									Singleton
											.getInstance()
											.setStarLevel(starLevel);

									initUI();

								} else if (id < 0) {
									MyToast.show(MobileEpActivity.this,
											"sdcard未加载...",
											Toast.LENGTH_SHORT);
								}
							} catch (RemoteException e) {
								MLog.e(TAG, e.toString(), e,
										mContext);
							}
						}
					}
				});

		flaunt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBUtil.saveClickLog("");
				HbDataBaseHelper
						.incrementCount(mContext, "");
				showShareDialog();
			}
		});

		mBtnFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HbDataBaseHelper.incrementCount(mContext,
						"1.11.3");
				UserInfoSharedPreferences mUserInfoShared = new UserInfoSharedPreferences(
						MobileEpActivity.this);
				// The feedback record is completed at click time with the IMEI, current cell data
				// from the phone state monitor and the stored phone number; ping and FTP figures
				// were written into it as the last run finished.
				mFeedbackInfo.imei = MobileUtil.getIMEI(MobileEpActivity.this);
		        mFeedbackInfo.cid = mPhoneStateMonitor.getCid();
		        mFeedbackInfo.lac = mPhoneStateMonitor.getLac();
		        mFeedbackInfo.psc = mPhoneStateMonitor.getPsc();
		        mFeedbackInfo.rscp = mPhoneStateMonitor.getRssi();
		        mFeedbackInfo.phoneNumber = mUserInfoShared.getPhoneNumber();   	
		        Intent mIntent = new Intent(MobileEpActivity.this,TestResultFeedback.class);
				// commId is -1 when no test has been started from this screen.
				mIntent.putExtra("cmdId", commId); 
		        mIntent.putExtra("feedbackInfo", mFeedbackInfo); 
				startActivity(mIntent);
			}
		  });
		
	}

	/** 弹出分享内容编辑框 **/
	private void showShareDialog() {
		// Once a share target is chosen, the network diagnosis template is filled with this run's
		// figures, the choice is logged under its menu id, and the content is shared.
		ShareEditDialog shareDialog = new ShareEditDialog(this,
				new ShareEditDialog.WayCallBackListener() {
					@Override
					public void wayCallBack(SHARE_MEDIA way) {
						ShareContentUtils mShareUtil = new ShareContentUtils(
								MobileEpActivity.this);
						ShareContent sc = mShareUtil.getShareContent(
								ShareContent.TYPE_NETWORK_DIAGNOSIS, way);
						buildShareContent(sc);
						String menuId = mShareUtil.getMenuId(
								ShareContentUtils.G3_TEST_SHARE, way);
						DBUtil.saveClickLog(menuId);
						HbDataBaseHelper.incrementCount(
								MobileEpActivity.this, menuId);
						ShareManager.share(MobileEpActivity.this, sc,
								new ShareManager.ShareCallBackListener() {

									@Override
									public void onComplete(ShareContent sc) {
									}
								});
					}
				});
		shareDialog.show();
	}

	/** 构建分享内容 **/
	private void buildShareContent(ShareContent shareContent) {
		// Replaces three placeholders in the template: @u_ftp and @d_ftp with formatted averages
		// such as "1.50Mbps", and @ping with the delay plus "ms", such as "45ms".
		String content = shareContent.getContent();
		content = content.replace("@u_ftp", getSpeedText(ftpUpAvg));
		content = content.replace("@d_ftp", getSpeedText(ftpDownAvg));
		content = content.replace("@ping", pingAvgDelay + "ms");
		shareContent.setContent(content);
	}

	/**
	 * Values below 1000 are labelled Kbps; 1000 or more are divided by 1000 and labelled Mbps, so
	 * 1500 gives "1.50Mbps" and 850 gives "850.00Kbps".
	 */
	public String getSpeedText(double speed) {
		String loadStr = null;
		if (speed >= 1000) {
			loadStr = df.format(speed / 1000) + "Mbps";
		} else {
			loadStr = df.format(speed) + "Kbps";
		}
		return loadStr;
	}

	/** 测试可用 */
	private boolean testEnable() {
		// Checks run in order and stop at the first failure, each with its own toast: busy, SD
		// card missing, neither 4G nor the matching non-GPRS mobile network, then registration.
		boolean b = false;
		if (isTesting()) {
			MyToast.show(this, "服务器正忙，请稍后再试...", Toast.LENGTH_SHORT);
		} else if (!isSdcardEnable()) {
			MyToast.show(this, "SDcard未加载!", Toast.LENGTH_SHORT);
		} else if (!checkNet4G() && !checkChinaUnicom()) {
			MyToast.show(this, "请切换到3G或4G网络下再进行测试", Toast.LENGTH_SHORT);
		} else {
			{
				// isRegister may save default configs and ask the service to register before it
				// returns.
				registed = isRegister();
				if (!registed) {
					MyToast.show(this, "连接不到服务器...", Toast.LENGTH_SHORT);
				} else {
					b = true;
				}
			}
		}
		return b;
	}

	/** 按钮可用 */
	private boolean buttonEnable() {
		// The toast is posted through the handler rather than shown here; the testing notice takes
		// priority when both flags are set.
		boolean b = true;
		if (isTesting() || isgrading) {
			handler.sendEmptyMessage(isTesting() ? SHOW_TESTTING_NOTICE : SHOW_GRADING_NOTICE);
			b = false;
		}
		return b;
	}

	public boolean isTesting() {
		return isTestting;
	}

	/** 创建请求UDP的信息 **/
	public CommMessage creatTestComm() {
		CommMessage commMsg = new CommMessage();
		// Serial number and creation time are both the current Unix time in seconds cast to int,
		// so two commands built in the same second share a serial.
		int currentTime = (int) (System.currentTimeMillis() / 1000);// 获取时间
		commMsg.setSerialNum(currentTime);// 序列号
		commMsg.setCommCreatTime(currentTime);// 创建时间
		commMsg.setTestObject(6);
		commMsg.setTestMode(CmdData.TEST_MODE_NORMAL);
		commMsg.setCommType(CmdData.COMM_TYPE_USER);
		commMsg.setFtpTestType(CmdData.TYPE_FTP_UP_DOWN);
		// Ping and FTP targets can be overridden through system properties; the test mode and
		// command type set above are the ones updateUI requires before it shows progress.
		commMsg.setPingTar(System.getProperty("speed.ping.tar", "203.0.113.39"));
		commMsg.setPingSize(32);
		commMsg.setFtpTar(System.getProperty("speed.ftp.tar", "203.0.113.38"));
		commMsg.setFtpPort(SpeedConfigs.FTP_PORT);
		commMsg.setFtpUser("ftpuser");
		commMsg.setFtpPasswd("FTP_PASSWORD_PLACEHOLDER");
		// Marks the run as 4G using the same LTE check as testEnable.
		commMsg.setIs4g(checkNet4G() ? 1 : 0);
		// 设置手机号
		UserInfoSharedPreferences usp = new UserInfoSharedPreferences(this);
		commMsg.setPhone(usp.getPhoneNumber());

		return commMsg;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Same formatting as getSpeedText, but it also sets the matching unit label: type 1 the
	 * download label, type 2 the upload label, any other type neither. Callers cut the last four
	 * characters to drop the unit, so "12.34Mbps" becomes "12.34".
	 */
	public String getSpeedStr(double speed, int type) {
		String loadStr = null;
		if (speed >= 1000) {
			loadStr = df.format(speed / 1000) + "Mbps";
			if (type == 1) {
				downText.setText("Mbps");
			} else if (type == 2) {
				upText.setText("Mbps");
			}
		} else {
			loadStr = df.format(speed) + "Kbps";
			if (type == 1) {
				downText.setText("Kbps");
			} else if (type == 2) {
				upText.setText("Kbps");
			}
		}
		return loadStr;
	}

	/** 设置星星 **/
	private void setSmallStar() {
		// -1 means no score, so all five stars are cleared at once; any other value is drawn one
		// star at a time by refreshStarView.
		if (starLevel != -1) {
			refreshStarView(starLevel);
		} else {
			for (int i = 0; i < 5; i++) {
				ImageView iv = (ImageView) findViewById(smallStarIds[i]);
				iv.setBackgroundResource(R.drawable.transparent_bg);
			}
		}
		isgrading = false;
	}

	private void refreshStarView(final double starLevel) {
		// remainder is the first decimal digit: 3.5 gives 35 % 10 = 5, so stars 0 to 2 are full,
		// star 3 is half and star 4 is blank; 4.0 gives 0, so four are full and one is blank.
		final int remainder = (int) ((starLevel) * 10 % 10);
		// A worker thread spaces the stars 400 ms apart while each view change is posted to the UI
		// thread, so they light one by one over about two seconds.
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 5; i++) {
					final ImageView starView = (ImageView) findViewById(smallStarIds[i]);
					final int temp = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (temp < (int) starLevel) {
								starView.setBackgroundResource(R.drawable.small_star);
							} else if (remainder > 0
									&& temp == (int) starLevel) {
								starView.setBackgroundResource(R.drawable.small_half_star);
							} else {
								starView.setBackgroundResource(R.drawable.transparent_bg);
							}
							mMyVerticalScrollor.setToScreen(1);
						}
					});

					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {

					}
				}
			};
		}.start();
	}

	private void initUI() {
		// Only a kept score other than -1 restores the figures: the ping delay and both averages
		// come from the Singleton, and the stars are drawn at once with the same rule as
		// refreshStarView.
		if (starLevel != -1) {
			pingText.setText(df.format(Singleton.getInstance().getPingdelay()));
			ftpDownAvg = Singleton.getInstance().getFtpDownAvg();
			setDownLoadText();
			ftpUpAvg = Singleton.getInstance().getFtpUpAvg();
			setUpLoadText();
			setFtpUpAvgSpeed();
			int remainder = (int) ((starLevel) * 10 % 10);
			ImageView iv = null;
			for (int i = 0; i < 5; i++) {
				iv = (ImageView) findViewById(smallStarIds[i]);
				if (i < (int) starLevel) {
					iv.setBackgroundResource(R.drawable.small_star);

				} else if (remainder > 0 && i == (int) starLevel) {
					iv.setBackgroundResource(R.drawable.small_half_star);

				} else {
					iv.setBackgroundResource(R.drawable.transparent_bg);
				}
			}

			setPromptText("测速");
			isTestting = false;
		}
	}

	/**
	 * Prepares a new run: it clears the texts and samples, resets both average-found flags so this
	 * run's rows are read afresh, and stores -1 as the shared score so leaving mid-run restores
	 * nothing.
	 */
	private void initView() {
		setPromptText(getResources().getString(R.string.ready_test));
		upLoadText.setText("");
		downLoadText.setText("");
		pingText.setText("");

		upText.setText("Mbps");
		downText.setText("Mbps");

		Arrays.fill(downSpeed, 0);
		Arrays.fill(upSpeed, 0);
		computeDonwAvgSpeed = false;
		computeUpAvgSpeed = false;
		starLevel = -1;
		Singleton.getInstance().setStarLevel(starLevel);

		clearStar();
	}

	private void clearStar() {
		for (int i = 0; i < 5; i++) {
			ImageView iv = (ImageView) findViewById(smallStarIds[i]);
			iv.setBackgroundResource(R.drawable.transparent_bg);
		}

	}

	private void setPromptText(String msgStr) {
		mSurfaceView.setText(msgStr);
	}

	/**
	 * isgrading is set before the thread starts, so the buttons are blocked from the moment
	 * grading begins.
	 */
	private void mark() {
		ReportThread reportThread = new ReportThread();
		isgrading = true;
		reportThread.start();
	}

	/**
	 * Each poll result is a JSON status. testObject -1 ends the run; any other value is progress
	 * and marks the screen busy even for commands not started here, but only normal-mode user
	 * commands update the display.
	 */
	private void updateUI(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			int mTestMode = json.optInt("testMode");
			int testObj = json.optInt("testObject");
			int mCommType = json.optInt("commType");

			if (testObj == -1) {
				// 测试结束
				if (isTestting) {
					isTestting = false;
					mSurfaceView.setValue(0);
					// commId stays -1 until singleTest returns an id, so no score is requested
					// without a run started from this screen, nor for a run the server ordered.
					if (commId != -1 && json.optInt("commId") == commId) {
						// Averages are read from the database in this order before mark sends them
						// for scoring; the compute flags skip the reads that progress messages
						// have already done.
						setPingAvgDelay();
						setFtpUpAvgSpeed();
						setFtpDownAvgSpeed();
						mark();
					}
				}
			} else {
				// 测试中
				if (!isTestting) {
					isTestting = true;
				}
				if (mTestMode == CmdData.TEST_MODE_NORMAL
						&& mCommType == CmdData.COMM_TYPE_USER) {
					// Phases handled: 0 shows the testing prompt, 1 ping, 3 upload, 4 download, 5
					// resets the gauge; other values change nothing.
					switch (testObj) {
					case 0:
						setPromptText(getResources().getString(
								R.string.is_testing));
						mSurfaceView.setValue(0);
						break;
					case 1:
						setPromptText(getResources()
								.getString(R.string.is_pinging));
						// pingState 1 carries one ping's delay; 2 means the ping phase ended, and
						// the average is read from the database.
						if (json.optInt("pingState") == 1) {
							pingText.setText(df.format(json
									.optInt("pingDelay")));
						} else if (json.optInt("pingState") == 2) {
							setPingAvgDelay();
						}
						break;
					case 3:
						setPromptText(getResources().getString(
								R.string.is_ftp_up));
						// The download average is looked up here too, so it appears once the
						// upload phase starts if its row is stored by then. For the state below, 0
						// resets the gauge, 1 carries a live speed, and 2 ends the phase and reads
						// the stored average.
						setFtpDownAvgSpeed();
						if (json.optInt("ftpUpState") == 0) {
							mSurfaceView.setValue(0);
						} else if (json.optInt("ftpUpState") == 1) {
							double loadSpeed = json.optDouble("ftpUpSpeed");
							updateFtpUi(loadSpeed, 2);
						} else if (json.optInt("ftpUpState") == 2) {
							setFtpUpAvgSpeed();
							mSurfaceView.setValue(0);
						}
						break;
					case 4:
						setPromptText(getResources().getString(
								R.string.is_ftp_down));
						if (json.optInt("ftpDownState") == 0) {
							mSurfaceView.setValue(0);
						} else if (json.optInt("ftpDownState") == 1) {
							setPromptText(getResources().getString(
									R.string.is_ftp_down));
							double loadSpeed = json.optDouble("ftpDownSpeed");
							updateFtpUi(loadSpeed, 1);
						} else if (json.optInt("ftpDownState") == 2) {
							setFtpDownAvgSpeed();
							mSurfaceView.setValue(0);
						}
						break;
					case 5:
						mSurfaceView.setValue(0);
						break;
					}
				}
			}
		} catch (JSONException e) {
			MLog.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	private void updateFtpUi(double loadSpeed, int type) {
		// A zero speed is ignored so the last reading stays on screen; otherwise the unit label
		// and value are set and the gauge moves to the raw speed.
		if (loadSpeed != 0) {
			String str = getSpeedStr(loadSpeed, type);
			str = str.substring(0, str.length() - 4);
			if (type == 1) {
				downLoadText.setText(str);
			} else {
				upLoadText.setText(str);
			}
			mSurfaceView.setValue(loadSpeed);
		}
	}

	/** 获取平均延迟 **/
	private void setPingAvgDelay() {
		// Aggregates this run's ping rows through DataFactory; the average and the loss rate feed
		// the score request and the share text, and the same figures go into the feedback record.
		List<PingTestData> pingInfos = TestDBUtils.getPingTestData(this,
				commId);
		PingData pingData = DataFactory.getPingData(pingInfos);
		pingAvgDelay = pingData.getAvgDelay();
		Singleton.getInstance().setPingdelay(pingAvgDelay);
		pingLostRate = pingData.getLossRate();
		pingText.setText(df.format(pingAvgDelay));
		
		mFeedbackInfo.pingAvgDelay =pingAvgDelay;
		mFeedbackInfo.pingMaxDelay =pingData.getMaxDelay();
		mFeedbackInfo.pingMinDelay =pingData.getMinDelay();
		mFeedbackInfo.pingLossRate =pingData.getLossRate();
		
	}

	/** 设置上传平均速率 **/
	private void setFtpUpAvgSpeed() {
		// Once the average row has been seen the flag stays set until initView, so repeated
		// progress messages do not query again.
		if (!computeUpAvgSpeed) {
			List<FtpTestData> list = TestDBUtils.getFtpTestData(this,
					commId);
			if (list != null) {
				//初始化上行速率
				Arrays.fill(upSpeed, 0);
				int i = 0;
				for (FtpTestData ftpData : list) {
					// Type 2 rows are single upload samples and fill upSpeed, which has room for
					// five; the first sets both min and max, and later ones widen the range.
					if (ftpData.getType() == 2) {
						upSpeed[i] = ftpData.getAppSpeed();
						/**ftp upload speed */
						if (i == 0) {
							mFeedbackInfo.ftpMaxUpLength = ftpData.getAppSpeed();
							mFeedbackInfo.ftpMinUpLength = ftpData.getAppSpeed();
						}else{
							
	                        if(mFeedbackInfo.ftpMaxUpLength<ftpData.getAppSpeed()){
	                        	mFeedbackInfo.ftpMaxUpLength = ftpData.getAppSpeed();
	                        }
	                        if(mFeedbackInfo.ftpMinUpLength > ftpData.getAppSpeed()){
	                        	mFeedbackInfo.ftpMinUpLength = ftpData.getAppSpeed();
	                        }
						}
						
						i++;
					}
					else if (ftpData.getType() == 4) {
						computeUpAvgSpeed = true;
						ftpUpAvg = ftpData.getAppSpeed();
						mFeedbackInfo.ftpAvgUpLength=ftpUpAvg;
						Singleton.getInstance().setFtpUpAvg(ftpUpAvg);
						setUpLoadText();
					}
				}
			}
		}
	}

	private void setUpLoadText() {
		String str = getSpeedStr(ftpUpAvg, 2);
		str = str.substring(0, str.length() - 4);
		upLoadText.setText(str);
	}

	/** 设置下载平均速率 **/
	private void setFtpDownAvgSpeed() {
		if (!computeDonwAvgSpeed) {
			List<FtpTestData> list = TestDBUtils.getFtpTestData(this,
					commId);
			if (list != null) {
				Arrays.fill(downSpeed, 0);//初始化下行速率
				int i = 0;
				for (FtpTestData ftpData : list) {
					// Type 1 rows are download samples and type 3 is the download average, handled
					// the same way as in setFtpUpAvgSpeed.
					if (ftpData.getType() == 1) {
						downSpeed[i] = ftpData.getAppSpeed();
						
						if (i == 0) {
							mFeedbackInfo.ftpMaxDownLength = ftpData.getAppSpeed();
							mFeedbackInfo.ftpMinDownLength = ftpData.getAppSpeed();
						}else{
							
	                        if(mFeedbackInfo.ftpMaxDownLength < ftpData.getAppSpeed()){
	                        	mFeedbackInfo.ftpMaxDownLength = ftpData.getAppSpeed();
	                        }
	                        if(mFeedbackInfo.ftpMinDownLength > ftpData.getAppSpeed()){
	                        	mFeedbackInfo.ftpMinDownLength = ftpData.getAppSpeed();
	                        }
						}
						
						
						
						i++;
					} else if (ftpData.getType() == 3) {
						computeDonwAvgSpeed = true;
						ftpDownAvg = ftpData.getAppSpeed();
						mFeedbackInfo.ftpAvgDownLength=ftpDownAvg;
						Singleton.getInstance().setFtpDownAvg(ftpDownAvg);
						setDownLoadText();
					}
				}
			}
		}
	}

	private void setDownLoadText() {
		// shareContent keeps the full string with its unit, while the label shows it without the
		// last four characters.
		shareContent = getSpeedStr(ftpDownAvg, 1);
		String downStr = shareContent.substring(0, shareContent.length() - 4);
		downLoadText.setText(downStr);
	}

	@Override
	protected void onDestroy() {
		// Stops phone listening, location and the poller; the receiver is unregistered only if
		// init registered it, and the service is unbound in every case.
		super.onDestroy();
		if (mPhoneStateMonitor != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
					mPhoneStateMonitor, PhoneStateListener.LISTEN_NONE);
			mPhoneStateMonitor = null;
		}

		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (msgRunner != null) {
			// stop only clears the loop flag; the thread leaves after its current iteration.
			msgRunner.stop();
		}

		if (initSuccess) {
			unregisterReceiver(receiver);
		}
		unbindService(testServiceConnection);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// While testing or grading, the back key is consumed and the busy toast is shown;
			// otherwise the shared score is cleared before finishing.
			if (!buttonEnable())
				return false;
			Singleton.getInstance().setStarLevel(-1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 判断是否注册 **/
	private boolean isRegister() {

		// When the database shows no registration, default test configs are saved and the service
		// is asked to register; the method returns true either way.
		boolean regist = com.rensalia.power.mobileservice.db.util.DBUtil.isRegist(getApplicationContext());
		if (!regist) {
			setDefaultConfigs();
			try {
				testService.registModel();
			} catch (RemoteException e) {
				MLog.e(TAG, e.toString(), e);
			}

		}
		return true;
	}

	private void setDefaultConfigs() {
		TestConfigData data = TestConfigUtil.getTestConfigData(this);
		TestConfigUtil.saveDefaultConfigs(this,
				data);
	}
	private boolean isSdcardEnable() {
		return com.rensalia.power.mobileservice.util.MobileUtil.isSdcardEnable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

	private class MsgRunner implements Runnable {
		private boolean enable = true;

		@Override
		public void run() {
			while (enable) {
				try {
					// testService is null while the service is disconnected; polling goes on until it is back.
					ITestService service = testService;
					// Reading the field once means a disconnect between the null check and the
					// call cannot leave the call without a target.
					String reciever = service != null ? service.nowMessage() : null;
					if (reciever != null && handler != null) {
						handler.obtainMessage(1,
								reciever).sendToTarget();
					}
					// Checking enable before sleeping lets stop end the loop without waiting
					// another second.
					if (enable)
						Thread.sleep(1000);
				} catch (DeadObjectException ex) {
					// Remote failures are logged and the loop keeps polling.
					MLog.e(TAG, ex.toString(), ex);
				} catch (RemoteException e) {
					MLog.e(TAG, e.toString(), e);
				} catch (InterruptedException e) {
					MLog.e(TAG, e.toString(), e);
				}
			}
		}

		protected void stop() {
			enable = false;
		}
	}

	private class ReportThread extends Thread {
		@Override
		public void run() {
			// The score model from the database supplies the scoring server's address and port
			// range; without it no score is requested.
			ModelData model = com.rensalia.power.mobileservice.db.util.DBUtil.getModelData(MobileEpActivity.this, ModelData.TYPE_SCORE);
			if (model == null) {
				try {
					// With no model, the star message is posted, registration is requested, and -1
					// is stored as the score.
					handler.sendEmptyMessage(SHOW_STAR_MESSAGE);
					testService.registModel();
					starLevel = -1;
					Singleton.getInstance().setStarLevel(starLevel);
				} catch (RemoteException e) {
					MLog.e(TAG, e.toString(), e);
					handler.sendEmptyMessage(SHOW_START_ERR);
				}
			} else {
				byte[] bytes = udpRequest(model);
				CMSScoreTlv scoreTlv = parseCMSScoreTlv(bytes);
				if (scoreTlv != null) {
					// The server's score becomes starLevel, such as 3.5 for three and a half
					// stars, and is shared before the main thread draws it.
					starLevel = scoreTlv.getScore();
					Singleton.getInstance().setStarLevel(starLevel);
					handler.sendEmptyMessage(SHOW_STAR_MESSAGE);
				} else {
					handler.sendEmptyMessage(SHOW_START_ERR);
				}
			}
		}

		/** 解析返回来的信息 **/
		private CMSScoreTlv parseCMSScoreTlv(byte[] bytes) {
			CMSScoreTlv result = null;
			try {
				// A null reply, or one that reads "false", yields no score; a packet is parsed
				// only when its header flag is 39.
				if (bytes != null && !(new String(bytes).equals("false"))) {
					Packet packet = new Packet(bytes);
					Head head = Head.toHead(packet.getHead());
					if (head.getFlag() == 39) {
						result = (CMSScoreTlv) CmsObjectFactory.createObject(
								0, packet.getBody());
					}
				}
			} catch (UnsupportedEncodingException e) {
				MLog.e(TAG, e.toString(), e);
			} catch (CommandExecErrorException e) {
				MLog.e(TAG, e.toString(), e);
			}
			return result;
		}

		/** UDP请求 **/
		private byte[] udpRequest(ModelData model) {
			// Packs the four averages into the score body and builds a header with the device
			// IMEI, flag 38 and the body length, then sends the packet to a random port from the
			// model's range and returns the reply bytes.
			byte[] result = null;
			EpScoreTlv ep = new EpScoreTlv();
			// 设置平均延迟
			ep.setPingAvgDelay(pingAvgDelay);
			// 设置丢包率
			ep.setPingLostRate(pingLostRate);
			// 设置平均下载速度
			ep.setFtpDownSpeed(ftpDownAvg);
			// 设置平均上传速度
			ep.setFtpUpSpeed(ftpUpAvg);
			Head head = new Head();
			TelephonyManager tm = (TelephonyManager) MobileEpActivity.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			head.setImei(tm.getDeviceId());
			head.setFlag((short) 38);
			head.setBodyLength(ep.getLength());

			try {
				Packet packet = new Packet(head.toBytes(), ep.toBytes());
				int port = com.rensalia.power.mobileservice.util.MobileUtil.getRandomPort(model.getStopPort(),
						model.getStartPort());
				UDPUtil udp = new UDPUtil(model.getIp(), port);
				// send(true, ...) returns the reply; any exception caught here is logged and
				// leaves the result null, which the caller reports as a scoring failure.
				result = udp.send(true, packet.toBytes());
			} catch (UnsupportedEncodingException e) {
				MLog.e(TAG, e.toString(), e);
			} catch (SocketException e) {
				MLog.e(TAG, e.toString(), e);
			} catch (IOException e) {
				MLog.e(TAG, e.toString(), e);
			} catch (CommandExecErrorException e) {
				MLog.e(TAG, e.toString(), e);
			}
			return result;
		}

	}

}
