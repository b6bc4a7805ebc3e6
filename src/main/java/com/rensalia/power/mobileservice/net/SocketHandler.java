/*
 * Runs one request and reply over a fresh TCP socket on a background thread. It writes the packet,
 * reads a fixed header, then reads the body whose length the header gives and decodes it as UTF-8.
 * doInBackground returns either the decoded value or the Exception it caught, and onPostExecute
 * routes that one object to the callback.
 */
package com.rensalia.power.mobileservice.net;

import com.rensalia.power.mobileservice.db.pojos.Packet;
import com.rensalia.power.mobileservice.db.util.ByteUtil;
import com.rensalia.power.mobileservice.net.task.AsyncTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * TCP 请求：发送一个 db.pojos.Packet（FF 00 FF 头），读回一个同格式的应答，把应答体（UTF-8）
 * 转成 T（JSONObject 或 String），在主线程回调。
 */
public class SocketHandler<T> extends AsyncTask<Void, Void, Object> {
	/**
	 * Used both as the connect timeout and as the per-read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	private final Packet packet;
	private final Class<T> clazz;
	private final SocketHandlerConfig config;
	private final AbstractHandlerCallBack<T> callBack;

	public SocketHandler(Packet packet, Class<T> clazz, SocketHandlerConfig config,
			AbstractHandlerCallBack<T> callBack) {
		this.packet = packet;
		this.clazz = clazz;
		this.config = config;
		this.callBack = callBack;
	}

	@Override
	protected Object doInBackground(Void... params) {
		Socket socket = new Socket();
		try {
			// A null or empty ip fails before any connect and reaches onFailure like any other
			// error.
			if (config.ip == null || config.ip.length() == 0) {
				throw new IOException("no server address");
			}
			socket.connect(new InetSocketAddress(config.ip, config.port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(packet.toBytes());
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[Packet.HEAD_LEN];
			in.readFully(head);
			// The body length is the int at byte 7 of the reply header. From 0 to 10*1024*1024
			// (10485760) is accepted; anything else stops the request before the buffer is
			// allocated.
			int len = ByteUtil.getInt(head, 7);
			if (len < 0 || len > 10 * 1024 * 1024) {
				throw new IOException("bad body length " + len);
			}
			byte[] whole = new byte[Packet.HEAD_LEN + len];
			System.arraycopy(head, 0, whole, 0, head.length);
			in.readFully(whole, Packet.HEAD_LEN, len);
			String body = new String(new Packet(whole).body, "UTF-8");
			// Any clazz other than JSONObject receives the body as a String.
			if (clazz == JSONObject.class) {
				return new JSONObject(body);
			}
			return body;
		} catch (Exception e) {
			// The Exception is returned rather than thrown, so onPostExecute can tell failure by
			// its type; success values are only JSONObject or String.
			return e;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		// With a null callBack, the result is dropped silently.
		if (callBack == null) {
			return;
		}
		if (result instanceof Exception) {
			callBack.onFailure((Exception) result);
		} else {
			callBack.onSuccess((T) result);
		}
	}

	public static class SocketHandlerConfig {
		final String ip;
		final int port;

		public SocketHandlerConfig(String ip, int port) {
			this.ip = ip;
			this.port = port;
		}
	}
}
