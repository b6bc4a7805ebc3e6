package com.rensalia.power.mobileservice.server.test;

import com.rensalia.power.mobileservice.log.MLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 上传测速：构造即开始反复 POST url（分块传输，每个请求最多 16MB），计数写出的字节，直到 doStop
 */
public class HttpUploadThread extends Thread implements FtpInterfaces {
	private static final String TAG = "HttpUploadThread";
	private static final long MAX_PER_REQUEST = 16L * 1024 * 1024;

	private final String url;
	private final AtomicLong bytes = new AtomicLong();
	private volatile boolean running = true;
	private volatile HttpURLConnection conn;

	public HttpUploadThread(String url) {
		super(TAG);
		this.url = url;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		byte[] buf = new byte[32 * 1024];
		new Random().nextBytes(buf);
		while (running) {
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setChunkedStreamingMode(buf.length);
				OutputStream out = conn.getOutputStream();
				long sent = 0;
				while (running && sent < MAX_PER_REQUEST) {
					out.write(buf);
					sent += buf.length;
					bytes.addAndGet(buf.length);
				}
				out.close();
				if (running) {
					conn.getResponseCode();
				}
			} catch (Exception e) {
				// doStop() 断开连接时这里也会抛出（含运行时异常），停止后不再记录
				if (running) {
					MLog.e(TAG, e.toString());
					try {
						Thread.sleep(300);
					} catch (InterruptedException ie) {
					}
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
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
