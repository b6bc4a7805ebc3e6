/*
 * Drives an HTTP throughput test on a daemon thread that `run` keeps looping while `running` is
 * true. Each pass opens a fresh connection with 10-second connect and read timeouts and passes it,
 * with one shared random buffer, to the subclass's `transfer`. The connection is always
 * disconnected in `finally`. `transfer` adds to `bytes`, which `getAppBytes` reads from other
 * threads. `doStop` clears the flag, disconnects any open connection and interrupts the thread.
 */
package com.rensalia.power.mobileservice.server.test;

import com.rensalia.power.mobileservice.log.MLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/** HTTP 测速：构造即开始对 url 反复发请求，由子类收或发并计数字节，直到 doStop */
abstract class HttpSpeedThread extends Thread implements FtpInterfaces {
	private final String tag;
	private final String url;
	protected final AtomicLong bytes = new AtomicLong();
	protected volatile boolean running = true;
	/**
	 * Volatile because `doStop` reads it from another thread to break a blocked `transfer`.
	 */
	private volatile HttpURLConnection conn;

	HttpSpeedThread(String tag, String url) {
		super(tag);
		this.tag = tag;
		this.url = url;
		setDaemon(true);
		start();
	}

	/** 在已设好超时的连接上收或发一次，buf 为随机内容的 32KB 缓冲 */
	protected abstract void transfer(HttpURLConnection conn, byte[] buf) throws Exception;

	@Override
	public void run() {
		byte[] buf = new byte[32 * 1024];
		new Random().nextBytes(buf);
		while (running) {
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				transfer(conn, buf);
			} catch (Exception e) {
				// doStop() 断开连接时这里也会抛出（含运行时异常），停止后不再记录
				if (running) {
					MLog.e(tag, e.toString());
					try {
						// The pause keeps a failing URL from being retried in a tight loop; the
						// `interrupt` from `doStop` cuts it short.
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
		// Copied to a local so the null check and `disconnect` use the same connection even if
		// `run` replaces the field in between.
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
		interrupt();
	}
}
