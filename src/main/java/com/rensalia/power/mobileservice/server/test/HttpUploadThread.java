/*
 * Uploads test data: each request POSTs the shared random buffer over and over as a chunked
 * octet-stream body and counts every write.
 */
package com.rensalia.power.mobileservice.server.test;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 上传测速：构造即开始反复 POST url（分块传输，每个请求最多 16MB），计数写出的字节，直到 doStop
 */
public class HttpUploadThread extends HttpSpeedThread {
	private static final long MAX_PER_REQUEST = 16L * 1024 * 1024;

	public HttpUploadThread(String url) {
		super("HttpUploadThread", url);
	}

	@Override
	protected void transfer(HttpURLConnection conn, byte[] buf) throws Exception {
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		// The chunk size is set to the buffer length so the body length need not be known before
		// writing.
		conn.setChunkedStreamingMode(buf.length);
		OutputStream out = conn.getOutputStream();
		long sent = 0;
		// A request ends after 16 MB (512 writes of 32 KB) or when stopped; bytes are counted as
		// written, not as confirmed by the server.
		while (running && sent < MAX_PER_REQUEST) {
			out.write(buf);
			sent += buf.length;
			bytes.addAndGet(buf.length);
		}
		out.close();
		// Reading the response completes the request; after `doStop` it is skipped.
		if (running) {
			conn.getResponseCode();
		}
	}
}
