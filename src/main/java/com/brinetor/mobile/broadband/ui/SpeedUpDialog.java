/*
 * Shows a dialog where the user picks how many hours a broadband speed-up should last, and reports
 * that choice through SpeedDialogCallBack. The constructor shows the dialog at once, so onCreate
 * builds the views and setData sends a state request built from the stored phone number, account
 * values and device details. The response is parsed into a model on the network callback and
 * passed to the handler, which either fills the controls through showView or dismisses the dialog
 * with a toast. After that, the minus and plus icons and the seek bar change progress, and OK
 * passes progress and its computed end time to the callback.
 */
package com.brinetor.mobile.broadband.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.comm.BroadStateModel;
import com.brinetor.mobile.broadband.bean.comm.BroadStateReqBean;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SpeedUpDialog extends AlertDialog implements
		android.view.View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	protected static final String TAG = "SpeedUpDialog";
	/**
	 * Selected number of hours. It starts at 2 and is replaced by the hours left until the
	 * server's end time when the response carries one.
	 */
	private int progress = 2;
	/**
	 * Hour limit parsed from the response's max speed time. It caps the seek bar when it is below
	 * 24.
	 */
	private int maxPro = 0;
	private LinearLayout contentLayout;
	private TextView useTimeShow;
	private ImageView reduce;
	private ImageView add;
	private SeekBar seekBar;
	private TextView timeData;
	private TextView speedUpTimeShow;
	private TextView endTimeShow;
	private Button confirm;
	private Button cancel;
	private BroadStateModel model = null;
	private ProgressBar progressBar;
	/**
	 * Base instant in milliseconds for all end-time arithmetic: the server's st time when present,
	 * otherwise the device clock at response time.
	 */
	private long currentTimes = 0;
	/**
	 * Set once the user changes the hours. On OK with a code other than 1, the callback fires only
	 * if this is true.
	 */
	private boolean isAlterTime = false;
	private static final int SUCCESS = 1;
	private static final int ERROR = -1;
	/**
	 * Mode set through setCode. Values 1 and 2 pick different click-log ids. With 1, the dialog
	 * also closes when the state code is 2 or 0, and OK fires the callback even if the hours were
	 * never changed.
	 */
	private int code;

	public SpeedUpDialog(Context context) {
		super(context, R.style.my_dialog_theme);
		this.mContext = context;
		// show() triggers onCreate here, so the views are built and the request is sent before the
		// constructor returns. setCode and setCallBack can only run afterwards, and their values
		// are first read in the handler and in onClick.
		show();
	}

	public SpeedUpDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		show();
	}

	/**
	 * Assigned in the constructors before show(). This matters because onCreate inflates the
	 * layout with it.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.broad_speed_time_dialog, null);
		view.setPadding(32, 0, 32, 0);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		initComponents();
		addListener();
		// Order matters: the views must be looked up before listeners are attached and before
		// setData changes their visibility.
		setData();

	}

	private void initComponents() {
		contentLayout = (LinearLayout) findViewById(R.id.content);
		useTimeShow = (TextView) findViewById(R.id.dialog_right);
		timeData = (TextView) findViewById(R.id.dialog_content);// 进度的数值
		reduce = (ImageView) findViewById(R.id.progress_reduce);// 进度的减号
		add = (ImageView) findViewById(R.id.progress_add);// 进度的加号
		seekBar = (SeekBar) findViewById(R.id.seek_Bar);
		speedUpTimeShow = (TextView) findViewById(R.id.speedUp_time_show);
		endTimeShow = (TextView) findViewById(R.id.end_time_show);
		confirm = (Button) findViewById(R.id.dialog_ok);
		cancel = (Button) findViewById(R.id.dialog_cancel);
		progressBar = (ProgressBar) findViewById(R.id.progress_show);

	}

	private void addListener() {
		seekBar.setOnSeekBarChangeListener(this);
		reduce.setOnClickListener(this);
		add.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void setData() {
		// The content stays hidden behind the spinner until the handler receives a result. The
		// stored lanid and bindUid fall back to empty strings when missing.
		contentLayout.setVisibility(View.INVISIBLE);
		useTimeShow.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		BroadStateReqBean brBean = new BroadStateReqBean();
		brBean.setNum(UserInfoSharedPreferences.getPhoneNumber(mContext));
		brBean.setUn(SharedPreferencesUtil.getString(mContext, "lanid", ""));
		brBean.setUid(SharedPreferencesUtil.getString(mContext, "bindUid", ""));
		brBean.setMod(MobileInfoUtils.getModel());
		brBean.setOsv(MobileInfoUtils.getSysVersion());
		HttpTools.addRequest(mContext, brBean, new HttpTools.ResponseListener() {

			@Override
			public void onResponse(String response, int flag) {
				MLog.d(TAG, response);
				model = new BroadStateModel(response);
				// When st is present, it is parsed as yyyy-MM-dd HH:mm:ss and becomes the base
				// time.
				if (!StringUtils.isEmpty(model.getJson().optString("st"))) {
					currentTimes = StringUtils.strConvertDate(
							model.getJson().optString("st"),
							"yyyy-MM-dd HH:mm:ss").getTime();
				} else {
					currentTimes = 	System.currentTimeMillis();
				}
				if (!StringUtils.isEmpty(model.getEndTime())) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						long endTimeMillis = sdf
								.parse(model.getEndTime()).getTime();// 毫秒
						// Computes whole hours from the base time to the end time, casting to int
						// before dividing. The division truncates, so 3 h 30 min (12,600,000 ms)
						// gives 3, while anything under one hour or already past gives 1.
						progress =(int) (endTimeMillis-currentTimes)/1000/60/60>0?(int) (endTimeMillis-currentTimes)/1000/60/60:1;
					} catch (ParseException e) {
						// On a parse failure, progress keeps its earlier value.
						e.printStackTrace();
					}
				}
				// Posting to the handler moves the view updates onto its looper's thread.
				handler.sendEmptyMessage(SUCCESS);
			}
			@Override
			public void onErrorResponse(VolleyError error, int flag) {
				MLog.e(TAG, error.toString());
				handler.sendEmptyMessage(ERROR);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.progress_reduce:
			reduce();
			break;
		case R.id.progress_add:
			add();
			break;
		case R.id.dialog_ok:
			if (code == 1) {
				DBUtil.saveClickLog("1.9.5.1");
				HbDataBaseHelper.incrementCount(mContext, "1.9.5.1");
			}else if (code == 2) {
				DBUtil.saveClickLog("1.9.6.1");
				HbDataBaseHelper.incrementCount(mContext, "1.9.6.1");
			}
			dismiss();
			if (isAlterTime ||code == 1) {
				// The callback is called without a null check, so setCallBack must have run before
				// OK is pressed on this path.
				this.callBack.onClickOk(progress, calEndTime(progress), code);
			}
			break;
		case R.id.dialog_cancel:
			if (code==1) {
				DBUtil.saveClickLog("1.9.5.2");
				HbDataBaseHelper.incrementCount(mContext, "1.9.5.2");
			}else if (code == 2) {
				DBUtil.saveClickLog("1.9.6.2");
				HbDataBaseHelper.incrementCount(mContext, "1.9.6.2");
			}
			dismiss();
			break;
		}

	}

	/**
	 * Steps down one hour, never below 1, then redraws the labels through onProgressChanged.
	 */
	private void reduce() {
		isAlterTime = true;
		progress--;
		if (progress < 1) {
			progress = 1;
		}
		timeData.setText(String.valueOf(progress));
		onProgressChanged(seekBar, progress, true);
	}

	/**
	 * Steps up one hour, capped at the seek bar's current maximum.
	 */
	private void add() {
		isAlterTime = true;
		progress++;
		if (progress > seekBar.getMax()) {
			progress = seekBar.getMax();
		}
		timeData.setText(String.valueOf(progress));
		onProgressChanged(seekBar, progress, true);
	}

	public void showView() {
		contentLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		useTimeShow.setVisibility(View.VISIBLE);
		// With fewer than 2 hours allowed, the default of 2 would exceed the limit, so progress is
		// lowered to maxPro.
		if (maxPro < 2) {
			progress = maxPro;
		}
		useTimeShow.setText("可用" + maxPro + "小时");
		// At 24 or more, the bar keeps its existing maximum.
		if (maxPro < 24) {
			seekBar.setMax(maxPro);// 设置拖动条的总长度为剩余时间，最多24格
		}
		// Not subscribed and state 2: preselect the full range. Below, the label then says that no
		// stop time is booked.
		if (model.getIsSubscribeSpeed().equals("0") && model.getBroadStateCode().equals("2")) {
			progress=seekBar.getMax();
		}
		seekBar.setProgress(progress);
		timeData.setText(progress + "");
		speedUpTimeShow.setText("本次提速时间：" + progress + "小时");
		if (model.getIsSubscribeSpeed().equals("0") && model.getBroadStateCode().equals("2")) {
			endTimeShow.setText("您当前尚未预约停止提速");
		}else{
			endTimeShow.setText("将在" + calEndTime(progress) + "停止提速");
		}
		// For code 2 with a subscription, the server's end time replaces the computed one.
		if(code==2 && model.getIsSubscribeSpeed().equals("1")){
			endTimeShow.setText("将在" + model.getEndTime() + "停止提速");
		}

	}

	private String calEndTime(int hours) {
		// Example: 3 hours adds 10,800,000 ms to currentTimes, and the sum is then formatted as
		// yyyy-MM-dd HH:mm.
		long sumHoursTimes = hours * 60 * 60 * 1000;//毫秒
		long endTime = currentTimes + sumHoursTimes;
		return StringUtils.now4Timestamp(
				"yyyy-MM-dd HH:mm", endTime);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The parameter shadows the field, so this clamps only the shown value to at least 1. The
		// field is updated in onStopTrackingTouch or by reduce and add.
		if (progress < 1) {
			progress = 1;
		}
		seekBar.setProgress(progress);
		timeData.setText(progress + "");
		speedUpTimeShow.setText("本次提速时间：" + progress + "小时");
		endTimeShow.setText("将在" + calEndTime(progress) + "停止提速");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The bar's value is copied into progress only when a drag ends.
		isAlterTime = true;
		progress = seekBar.getProgress();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if (model != null) {
					maxPro = StringUtils.String2Int(model.getMaxSpeedTime());
					showView();
					// The view is filled first. Then, with code 1 and state 2 or 0, the dialog is
					// dismissed.
					if ((model.getBroadStateCode().equals("2") || model.getBroadStateCode().equals("0"))
							&& code == 1) {
						SpeedUpDialog.this.dismiss();
						MyToast.show(mContext, "请重新登录或稍后重试");
						return;
					}
				} else {

					SpeedUpDialog.this.dismiss();
					MyToast.show(mContext, "服务器连接失败，请稍后重试！");
				}
				break;
			case ERROR:
				SpeedUpDialog.this.dismiss();
				MyToast.show(mContext, "网络连接失败，请稍后重试！");
				break;
			}
		};
	};

	public SpeedDialogCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(SpeedDialogCallBack callBack) {
		this.callBack = callBack;
	}

	private SpeedDialogCallBack callBack;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Receives the chosen hours, the end time formatted as yyyy-MM-dd HH:mm, and the caller's
	 * code.
	 */
	public interface SpeedDialogCallBack {
		void onClickOk(int hours, String endTime, int code);
	}

}
