/*
 * Stand-in for the FTP service of the data report server, which can't be had: an FTP server on 127.0.0.1 at the port of
 * the setting report.ftp.port, with the commands the app's ReportFile sends (USER, PASS, TYPE, PASV, STOR, QUIT). It takes
 * the account that the app's default configuration holds and keeps each stored file by name.
 */
package stub.cms;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FtpServer {
	private static FtpServer instance;
	public static final String USER = "ftpuser";
	public static final String PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
	/** Stored files by name. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final ServerSocket server;

	private FtpServer(int port) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(() -> session(s), "stub-ftp-session");
					c.setDaemon(true);
					c.start();
				} catch (Exception e) {
					// next session
				}
			}
		}, "stub-ftp");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the server once, on the port of report.ftp.port. */
	public static synchronized FtpServer start() {
		if (instance == null) {
			try {
				instance = new FtpServer(Integer.getInteger("report.ftp.port", 13021));
			} catch (Exception e) {
				throw new IllegalStateException("FTP stand-in can't start", e);
			}
		}
		return instance;
	}

	private void session(Socket s) {
		ServerSocket passive = null;
		try (Socket control = s) {
			control.setSoTimeout(15000);
			BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
			reply(out, "220 ready");
			String user = null;
			boolean logged = false;
			String line;
			while ((line = in.readLine()) != null) {
				String cmd = line.length() > 4 ? line.substring(0, 4).trim().toUpperCase() : line.trim().toUpperCase();
				String arg = line.length() > 5 ? line.substring(5).trim() : "";
				if ("USER".equals(cmd)) {
					user = arg;
					reply(out, "331 password please");
				} else if ("PASS".equals(cmd)) {
					logged = USER.equals(user) && PASSWORD.equals(arg);
					reply(out, logged ? "230 logged in" : "530 login incorrect");
				} else if ("QUIT".equals(cmd)) {
					reply(out, "221 bye");
					return;
				} else if (!logged) {
					reply(out, "530 not logged in");
				} else if ("TYPE".equals(cmd)) {
					// Any TYPE argument is accepted with 200 and ignored, whereas a standard FTP
					// server rejects a type it doesn't recognise.
					reply(out, "200 type set");
				} else if ("PASV".equals(cmd)) {
					if (passive != null) {
						passive.close();
					}
					passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					int p = passive.getLocalPort();
					reply(out, "227 Entering Passive Mode (127,0,0,1," + (p / 256) + "," + (p % 256) + ")");
				} else if ("STOR".equals(cmd) && passive != null && !arg.isEmpty()) {
					passive.setSoTimeout(15000);
					reply(out, "150 send");
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					try (Socket d = passive.accept(); InputStream din = d.getInputStream()) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = din.read(buf)) != -1) {
							data.write(buf, 0, n);
						}
					}
					passive.close();
					passive = null;
					files.put(arg, data.toByteArray());
					reply(out, "226 stored");
				} else {
					// Active mode (PORT) falls through to 502 in this stub, so data can only be
					// transferred after PASV; a standard FTP server also accepts PORT.
					reply(out, "502 not here");
				}
			}
		} catch (Exception e) {
			// the session ends
		} finally {
			if (passive != null) {
				try {
					passive.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static void reply(Writer out, String line) throws Exception {
		out.write(line + "\r\n");
		out.flush();
	}
}
