/*
 * Uploads a batch of local files to an FTP server over one control connection. It logs in,
 * switches to binary type, then stores each file through its own passive-mode data connection.
 * ftpUpload opens the socket and sets the reader and writer that store, command and readReply
 * share, so those helpers work only during an upload. Reply codes are cut down to their first
 * digit, and expect turns an unwanted reply class into an IOException that ends the whole batch.
 */
package com.rensalia.power.mobileservice.util.report;

import com.rensalia.power.mobileservice.log.MLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 数据文件 FTP 上传（被动模式、二进制 STOR），一个控制连接传完全部文件 */
public class ReportFile {
	private static final String TAG = "ReportFile";
	private static final int TIMEOUT = 15000;
	/**
	 * Finds the six comma-separated numbers of a 227 reply anywhere in the line.
	 */
	private static final Pattern PASV = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

	private final String ip;
	private final int port;
	private final String user;
	private final String pwd;
	private BufferedReader reader;
	private Writer writer;

	public ReportFile(String ip, int port, String user, String pwd) {
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
	}

	/**
	 * 上传 files；state[i] 置 1 表示第 i 个文件已传完。全部成功返回 1，否则 0。
	 */
	public int ftpUpload(File[] files, String imei, int[] state) {
		Socket control = new Socket();
		int ok = 0;
		try {
			control.connect(new InetSocketAddress(ip, port), TIMEOUT);
			control.setSoTimeout(TIMEOUT);
			reader = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
			writer = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
			// The server's greeting must be a 2xx reply before any command is sent.
			expect(reply(), 2);
			int code = command("USER " + user);
			// A 3xx reply to USER asks for the password. A 2xx reply means no password is needed,
			// and any other reply ends the upload.
			if (code == 3) {
				expect(command("PASS " + pwd), 2);
			} else {
				expect(code, 2);
			}
			expect(command("TYPE I"), 2);
			// state[i] is set only for files that were stored, so state must be at least as long
			// as files. Entries for failed files or non-regular files keep their old values.
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && store(files[i])) {
					state[i] = 1;
					ok++;
				}
			}
			// The QUIT reply is read but its code is not checked.
			command("QUIT");
			MLog.d(TAG, imei + ": " + ok + "/" + files.length + " files uploaded");
		} catch (IOException e) {
			MLog.e(TAG, e.toString(), e);
		} finally {
			try {
				control.close();
			} catch (IOException e) {
			}
		}
		// Returns 1 only when every file was stored, so an empty array gives 0. An exception
		// thrown midway leaves ok below files.length, while the state entries already set remain.
		return ok == files.length && ok > 0 ? 1 : 0;
	}

	private boolean store(File file) throws IOException {
		writer.write("PASV\r\n");
		writer.flush();
		String line = readReply();
		Matcher m = PASV.matcher(line);
		if (!line.startsWith("227") || !m.find()) {
			return false;
		}
		// The last two PASV numbers are the port's high and low bytes. With 19 and 137 in those
		// places, the port is 19*256+137 = 5001.
		int dataPort = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
		Socket data = new Socket();
		try {
			// The data connection goes to the same host as the control connection. The four host
			// numbers in the reply are not used.
			data.connect(new InetSocketAddress(ip, dataPort), TIMEOUT);
			int code = command("STOR " + file.getName());
			// The data socket is connected before STOR is sent, and a 1xx preliminary reply is
			// needed before any bytes are written. On any other reply the file counts as not sent
			// and the batch moves on.
			if (code != 1) {
				return false;
			}
			OutputStream out = data.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.flush();
		} finally {
			data.close();
		}
		// Closing the data socket in the finally above ends the file for the server, which then
		// sends the final reply read here.
		return reply() == 2;
	}

	/** 发送命令，返回应答码首位 */
	private int command(String cmd) throws IOException {
		writer.write(cmd + "\r\n");
		writer.flush();
		return reply();
	}

	private int reply() throws IOException {
		String line = readReply();
		// An empty line gives 0, which matches no expected class.
		return line.length() > 0 ? line.charAt(0) - '0' : 0;
	}

	/** 读一条完整应答（含多行），返回最后一行 */
	private String readReply() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			throw new IOException("connection closed");
		}
		// A '-' as the fourth character opens a multi-line reply. It runs until a line starting
		// with the same code and a space, for example "230-..." followed later by "230 ...". Only
		// that last line is returned.
		if (line.length() > 3 && line.charAt(3) == '-') {
			String code = line.substring(0, 3) + " ";
			while ((line = reader.readLine()) != null && !line.startsWith(code)) {
			}
			if (line == null) {
				throw new IOException("connection closed");
			}
		}
		return line;
	}

	private static void expect(int code, int want) throws IOException {
		if (code != want) {
			throw new IOException("ftp reply " + code + "xx");
		}
	}
}
