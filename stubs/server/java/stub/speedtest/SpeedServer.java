/*
 * Stand-in for the HTTP speed server of the speed test, which can't be had: an HTTP server on 127.0.0.1 at the port of
 * the setting speed.download.url (speed.upload.url names the same server). GET /httpDownLoad/httpDown streams bytes until
 * the client goes; POST /httpServer/httptest reads and discards the body (chunked or with a length). Both are throttled
 * to a set rate, with small socket buffers, so that a measurement on loopback shows that rate and not the app's
 * 999999 Kbps cap.
 */
package stub.speedtest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedServer {
	private static final int BUFFER = 32 * 1024;
	private static SpeedServer instance;
	/** Download rate in bytes per second (512 KiB/s = 4096 Kbps as the app counts). */
	public volatile int downBytesPerSecond = 512 * 1024;
	/**
	 * Upload rate in bytes per second (1 MiB/s = 8192 Kbps). The client's socket buffer lets its writes through in
	 * bursts of about a megabyte, so a slower rate would show as bursts in the app's one-second samples.
	 */
	public volatile int upBytesPerSecond = 1024 * 1024;
	public final AtomicLong sent = new AtomicLong();
	public final AtomicLong received = new AtomicLong();
	private final ServerSocket server;

	private SpeedServer(int port) throws Exception {
		server = new ServerSocket();
		server.setReceiveBufferSize(BUFFER);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		daemon(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					daemon(() -> serve(s), "stub-speed-conn");
				} catch (IOException e) {
					// next connection
				}
			}
		}, "stub-speed");
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** Starts the server once, on the port of speed.download.url. */
	public static synchronized SpeedServer start() {
		if (instance == null) {
			try {
				instance = new SpeedServer(URI.create(System.getProperty("speed.download.url",
						"http://127.0.0.1:20010/httpDownLoad/httpDown")).getPort());
			} catch (Exception e) {
				throw new IllegalStateException("speed stand-in can't start", e);
			}
		}
		return instance;
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			socket.setSendBufferSize(BUFFER);
			socket.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String request = line(in);
			long length = -1;
			boolean chunked = false;
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				String lower = h.toLowerCase(Locale.ROOT);
				if (lower.startsWith("content-length:")) {
					length = Long.parseLong(lower.substring(15).trim());
				} else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
					chunked = true;
				}
			}
			if (request.startsWith("GET /httpDownLoad/httpDown")) {
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				byte[] chunk = new byte[8 * 1024];
				long start = System.nanoTime(), total = 0;
				// at most a minute a request; the client opens another while it measures
				while (System.nanoTime() - start < 60_000_000_000L) {
					out.write(chunk);
					total += chunk.length;
					sent.addAndGet(chunk.length);
					pace(start, total, downBytesPerSecond);
				}
			} else if (request.startsWith("POST /httpServer/httptest")) {
				Pacer pacer = new Pacer();
				if (chunked) {
					for (long size = Long.parseLong(line(in).split(";")[0].trim(), 16); size > 0;
							size = Long.parseLong(line(in).split(";")[0].trim(), 16)) {
						pacer.discard(in, size);
						line(in);
					}
					for (String t = line(in); !t.isEmpty(); t = line(in)) {
						// trailers
					}
				} else if (length > 0) {
					pacer.discard(in, length);
				}
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.US_ASCII));
			} else {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.US_ASCII));
			}
			out.flush();
		} catch (Exception e) {
			// the client stopped measuring
		}
	}

	/** Reads an upload body at the upload rate. */
	private class Pacer {
		final long start = System.nanoTime();
		long total;
		final byte[] buf = new byte[8 * 1024];

		void discard(InputStream in, long size) throws IOException, InterruptedException {
			while (size > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, size));
				if (n < 0) {
					throw new IOException("body ended early");
				}
				size -= n;
				total += n;
				received.addAndGet(n);
				pace(start, total, upBytesPerSecond);
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c == -1 && b.size() == 0) {
			throw new IOException("connection closed");
		}
		return b.toString("US-ASCII");
	}

	/** Sleeps until total bytes fit the rate since start. */
	private static void pace(long start, long total, int rate) throws InterruptedException {
		long wait = start + total * 1_000_000_000L / rate - System.nanoTime();
		if (wait > 0) {
			Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
		}
	}
}
