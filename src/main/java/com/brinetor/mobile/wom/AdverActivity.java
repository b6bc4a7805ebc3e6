/*
 * Shows a full-screen ad made of two images saved on external storage, and closes itself after a
 * set delay or on a tap. onCreate binds the two image views and calls setAdImage. That method
 * reads the ad's JSON settings from shared preferences, loads both bitmaps and schedules a delayed
 * message to the handler. If any step fails, it returns false and the activity finishes at once.
 * BaseActivity opens this screen on resume after a long absence.
 */
package com.brinetor.mobile.wom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.BitmapHelper;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告页
 */
public class AdverActivity extends Activity implements View.OnClickListener {
	private static final String TAG = AdverActivity.class.getSimpleName();
	private ImageView mAdverTopImg,mAdverBottomImg;
	/**
	 * Display time in milliseconds before the handler closes the ad; setAdImage replaces it with
	 * the settings' duration, which also defaults to 3000.
	 */
	private long duration = 3000;
	private boolean isLoadSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		MLog.d(TAG, "onCreate");
		initComponets();
		isLoadSuccess = setAdImage();
		if (!isLoadSuccess) {
			finish();
		}
	}

	private void initComponets() {
		mAdverTopImg = (ImageView) findViewById(R.id.ad_view_top);
		mAdverBottomImg = (ImageView) findViewById(R.id.ad_view_bottom);
		mAdverTopImg.setOnClickListener(this);
		mAdverBottomImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap on either image closes the ad before the timer does.
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.fade_out);
	}

	private boolean setAdImage() {
		JSONObject json = getAdInfo();
		if (json == null) {
			return false;
		} else {
			duration = json.optLong("duration", 3000) ;
			String imageNames[] = { "ad_img_01", "ad_img_02" };
			boolean imageFlags[] = { json.optBoolean("flag1", false), json.optBoolean("flag2", false) };
			// Both flags must be true: with flag1 true and flag2 false, for example, no image is
			// read and the method returns false.
			if (!imageFlags[0] || !imageFlags[1]) {
				return false;
			}

			String dirStr = android.os.Environment.getExternalStorageDirectory() + "/"; // SD 卡根目录 (旧设备上即 /mnt/sdcard)
			dirStr += AppInfo.getPackage(this) + "/adimg/";
			
			// The top view shows ad_img_02 and the bottom view shows ad_img_01.
			String fileNameTop=dirStr + imageNames[1];
			String fileNameBottom=dirStr + imageNames[0];

			try {

				Bitmap topBitmap = BitmapHelper.readBitMap(fileNameTop);
				Bitmap bottomBitmap = BitmapHelper.readBitMap(fileNameBottom);
				if (topBitmap != null && bottomBitmap != null) {
					mAdverTopImg.setImageBitmap(topBitmap);
					mAdverBottomImg.setImageBitmap(bottomBitmap);
					// Posted so it runs after layout, when the view's width is known. The height
					// keeps the image's aspect ratio: a 1080 px wide view and a 540×300 drawable
					// give 1080/540×300 = 600.
					mAdverBottomImg.post(new Runnable() {
						public void run() {
							Drawable drawable = mAdverBottomImg.getDrawable();
							int hp = (int) (((float)mAdverBottomImg.getWidth() / drawable.getMinimumWidth()) * drawable.getMinimumHeight());
							LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,hp);
							mAdverBottomImg.setLayoutParams(params) ;
						}
					});
					
					mAdverTopImg.setVisibility(View.VISIBLE);
					mAdverBottomImg.setVisibility(View.VISIBLE);
					// The ad is shown and the close timer started only when both bitmaps loaded;
					// if either is null the code falls through to return false.
					handler.sendEmptyMessageDelayed(1, duration);
					System.gc();
					return true;
				}

			} catch (OutOfMemoryError e) {
				// Running out of memory while decoding is caught, so it ends in return false and
				// an immediate finish rather than a crash.
				MLog.e(TAG, "OutOfMemoryError");
				System.gc();

			} catch (Exception e) {

				MLog.e(TAG, e.getLocalizedMessage(), e);

			}

		}
		return false;

	}

	// 弹出activity
	private Handler handler = new Handler() {

		// Message 1, sent by setAdImage after duration, closes the ad; other codes are ignored.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				finish();
				break;
			default:
				break;
			}
		};

	};

	private JSONObject getAdInfo() {

		// Returns null when the stored string is missing, empty or not valid JSON, which
		// setAdImage treats as no ad.
		String adInfo = SharedPreferencesUtil.getString(this, "ad_image_url", null);
		JSONObject json = null;
		if (!TextUtils.isEmpty(adInfo)) {
			try {
				json = new JSONObject(adInfo);

			} catch (JSONException e) {
				MLog.e(TAG, e.toString(), e);
			}
		}

		return json;
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks. Returns null when the SD card is
	 * unavailable, the file does not exist or reading fails.
	 */
	public byte[] getImage(String filename) {
		FileInputStream inStream = null;
		ByteArrayOutputStream outStream = null;

		try {
			if (!MobileInfoUtils.isSdcardEnable())
				return null;
			String dirStr = "/mnt/sdcard/";
			dirStr += AppInfo.getPackage(this) + "/adimg/";
			File path = new File(dirStr + filename);
			if (!path.exists()) {
				return null;
			}

			inStream = new FileInputStream(path);

			outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			return outStream.toByteArray();

		} catch (FileNotFoundException e) {
			MLog.e(TAG, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			MLog.e(TAG, e.getLocalizedMessage(), e);
		} catch (Exception e) {
			MLog.e(TAG, e.getLocalizedMessage(), e);
		}

		return null;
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

}
