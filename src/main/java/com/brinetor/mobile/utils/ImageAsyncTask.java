package com.brinetor.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载一张图片，完成后回调（失败时为 null）。
 */
public class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "ImageAsyncTask";
	private final ImageAsyncTaskInterface mCallback;

	public interface ImageAsyncTaskInterface {
		void notifyMessage(Bitmap bitmap);
	}

	public ImageAsyncTask(ImageAsyncTaskInterface callback) {
		mCallback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		if (urls == null || urls.length == 0 || urls[0] == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MLog.e(TAG, "load " + urls[0], e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (mCallback != null) {
			mCallback.notifyMessage(bitmap);
		}
	}
}
