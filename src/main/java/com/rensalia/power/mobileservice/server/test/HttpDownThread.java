package com.rensalia.power.mobileservice.server.test;

import com.rensalia.power.mobileservice.log.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/** 下载测速：构造即开始反复 GET url 并计数读到的字节，直到 doStop */
public class HttpDownThread extends Thread implements FtpInterfaces {
	private static final String TAG = "HttpDownThread";

	private final String url;
	private final AtomicLong bytes = new AtomicLong();
	private volatile boolean running = true;
	private volatile HttpURLConnection conn;

	public HttpDownThread(String url) {
		super(TAG);
		this.url = url;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		byte[] buf = new byte[32 * 1024];
		while (running) {
			InputStream in = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setUseCaches(false);
				in = conn.getInputStream();
				int n;
				while (running && (n = in.read(buf)) != -1) {
					bytes.addAndGet(n);
				}
			} catch (Exception e) {
				// doStop() 断开连接时这里也会抛出（含运行时异常），停止后不再记录
				if (running) {
					MLog.e(TAG, e.toString());
					pause();
				}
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
		}
	}

	private void pause() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public long getAppBytes() {
		return bytes.get();
	}

	@Override
	public void doStop() {
		running = false;
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
		interrupt();
	}
}
