/*
 * Runs one timed HTTP GET and fills an HttpTestData. It records the response time up to the status
 * code, the body size, and speeds computed from the bytes the app read and from device-wide
 * TrafficStats deltas. On failure it still returns a record, with success 0 and whatever was read.
 */
package com.rensalia.power.mobileservice.server.test;

import android.net.TrafficStats;

import com.rensalia.power.mobileservice.db.pojos.HttpTestData;
import com.rensalia.power.mobileservice.log.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP 页面测试：一次 GET，记录响应时间、大小和下载速率（Kbps, k=1024） */
public class HttpServer2 {
	private static final String TAG = "HttpServer2";
	private final String url;

	public HttpServer2(String url) {
		this.url = url != null && !url.contains("://") ? "http://" + url : url;
	}

	public HttpTestData doHttp4Get() {
		HttpTestData data = new HttpTestData();
		long rx0 = TrafficStats.getTotalRxBytes();
		long tx0 = TrafficStats.getTotalTxBytes();
		long start = System.currentTimeMillis();
		HttpURLConnection conn = null;
		InputStream in = null;
		long size = 0;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			data.setResponseTime((int) (System.currentTimeMillis() - start));
			in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			// Codes of 400 and above read the error stream, so size still counts the error body
			// while success is set to 0.
			if (in != null) {
				byte[] buf = new byte[16 * 1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					size += n;
				}
			}
			data.setSuccess(code < 400 ? 1 : 0);
		} catch (IOException e) {
			MLog.e(TAG, e.toString());
			data.setSuccess(0);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		long end = System.currentTimeMillis();
		// ms is at least 1, so a failure that returns at once cannot divide by zero.
		long ms = Math.max(1, end - start);
		data.setSize(size);
		data.setTestTime(end);
		// For example, 262144 bytes in 2000 ms give 262144*8*1000/1024/2000 = 1024 Kbps; any
		// result above 999999 is capped.
		data.setDownSpeed(Math.min(999999.0, size * 8 * 1000 / 1024 / (double) ms));
		long rx1 = TrafficStats.getTotalRxBytes();
		long tx1 = TrafficStats.getTotalTxBytes();
		// TrafficStats 不支持时两次都返回 -1，速率为 0
		data.setNicDownSpeed(Math.min(999999.0, Math.max(0, rx1 - rx0) * 8 * 1000 / 1024 / (double) ms));
		data.setNicUpSpeed(Math.min(999999.0, Math.max(0, tx1 - tx0) * 8 * 1000 / 1024 / (double) ms));
		return data;
	}
}
