/*
 * Measures one round-trip delay to a host per `doPing` call and stores it, with the target and the
 * time, in a `PingTestData`. The constructor splits an optional port suffix off the target.
 * `doPing` runs the system ping command and parses its output. Once starting that command throws
 * `IOException`, the static `noPingBinary` flag makes this and every later instance use UDP echo
 * instead. Both paths return milliseconds of at least 1, or -1 for no reply.
 */
package com.rensalia.power.mobileservice.server.test;

import com.rensalia.power.mobileservice.db.pojos.PingTestData;
import com.rensalia.power.mobileservice.log.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单次 ping。优先调用系统 ping（ICMP）；没有 ping 程序时改用 UDP 回显：向 host 的回显端口
 * （host 写作 "ip:port"，否则系统属性 ping.echo.port，缺省 7）发 32 字节并计时。超时 2 秒记为丢包（-1）。
 */
public class PingServer2 {
	private static final String TAG = "PingServer2";
	private static final int TIMEOUT_MS = 2000;
	private static final int SIZE = 32;
	/**
	 * Matches "time=12.3" or "time<1" in ping output; group 1 holds the number.
	 */
	private static final Pattern TIME = Pattern.compile("time[=<]([0-9.]+)");
	private static boolean noPingBinary = false;

	private final String host;
	private final int echoPort;

	public PingServer2(String target) {
		String h = target == null ? "" : target.trim();
		int port = Integer.getInteger("ping.echo.port", 7);
		int colon = h.lastIndexOf(':');
		if (colon > 0 && h.indexOf(':') == colon) {
			try {
				port = Integer.parseInt(h.substring(colon + 1));
				h = h.substring(0, colon);
			} catch (NumberFormatException e) {
				// 不是端口
			}
		}
		this.host = h;
		this.echoPort = port;
	}

	public PingTestData doPing() {
		PingTestData data = new PingTestData();
		data.setTarget(host);
		int delay = -1;
		if (!noPingBinary) {
			try {
				delay = icmpPing();
			} catch (IOException e) {
				MLog.d(TAG, "no ping binary, using udp echo: " + e);
				noPingBinary = true;
			}
		}
		if (noPingBinary) {
			delay = udpEcho();
		}
		data.setDelay(delay);
		data.setTestTime(System.currentTimeMillis());
		return data;
	}

	private int icmpPing() throws IOException {
		// `-c 1` sends one packet, `-s` sets the 32-byte payload and `-W` takes whole seconds
		// (2000 / 1000 = 2); stderr is merged so one stream is read.
		Process p = new ProcessBuilder("ping", "-c", "1", "-s", String.valueOf(SIZE), "-W",
				String.valueOf(TIMEOUT_MS / 1000), host).redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		int delay = -1;
		try {
			String line;
			while ((line = r.readLine()) != null) {
				Matcher m = TIME.matcher(line);
				// Only the first match counts, but reading goes on to drain the output so the
				// process can finish. Example: "time=0.4" rounds to 0 and is raised to 1.
				if (delay < 0 && m.find()) {
					delay = Math.max(1, Math.round(Float.parseFloat(m.group(1))));
				}
			}
			p.waitFor();
		} catch (InterruptedException e) {
			p.destroy();
		} finally {
			r.close();
		}
		return delay;
	}

	private int udpEcho() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT_MS);
			byte[] out = new byte[SIZE];
			new Random().nextBytes(out);
			byte[] in = new byte[SIZE];
			long start = System.nanoTime();
			socket.send(new DatagramPacket(out, SIZE, InetAddress.getByName(host), echoPort));
			// The deadline is fixed at the send time, so stray datagrams cannot stretch the total
			// wait past 2 seconds.
			long deadline = start + TIMEOUT_MS * 1000000L;
			while (true) {
				DatagramPacket reply = new DatagramPacket(in, in.length);
				socket.receive(reply);
				// Only a reply with the same length and bytes as the random payload counts, so
				// late replies to an earlier probe and unrelated traffic are ignored.
				if (reply.getLength() == SIZE && Arrays.equals(in, out)) {
					// 不足 1 毫秒按 1 毫秒计
					return (int) Math.max(1, Math.round((System.nanoTime() - start) / 1e6));
				}
				int left = (int) ((deadline - System.nanoTime()) / 1000000L);
				if (left <= 0) {
					return -1;
				}
				// The timeout shrinks to the time left: a wrong packet at 1500 ms leaves 500 ms
				// for the real reply.
				socket.setSoTimeout(left);
			}
		} catch (SocketTimeoutException e) {
			return -1;
		} catch (IOException e) {
			MLog.e(TAG, e.toString());
			try {
				// After an I/O error, such as an unknown host, it waits the full timeout, so a
				// failed attempt takes as long as a lost reply.
				Thread.sleep(TIMEOUT_MS);
			} catch (InterruptedException ie) {
			}
			return -1;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
