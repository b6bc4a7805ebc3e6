/*
 * Download side of a speed test. transfer drains the response into buf and adds each chunk's size
 * to the shared bytes counter.
 */
package com.rensalia.power.mobileservice.server.test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** 下载测速：构造即开始反复 GET url 并计数读到的字节，直到 doStop */
public class HttpDownThread extends HttpSpeedThread {
	public HttpDownThread(String url) {
		super("HttpDownThread", url);
	}

	@Override
	protected void transfer(HttpURLConnection conn, byte[] buf) throws Exception {
		conn.setUseCaches(false);
		InputStream in = conn.getInputStream();
		try {
			int n;
			// running is checked before each read, so a stop ends the loop as soon as the current
			// read returns.
			while (running && (n = in.read(buf)) != -1) {
				bytes.addAndGet(n);
			}
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
