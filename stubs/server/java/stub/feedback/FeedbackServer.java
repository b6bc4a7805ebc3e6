/*
 * Stand-in for the complaint server that Configs.FEEDBACK_BY_3G_URL names, which can't be had: an HTTP server on
 * 127.0.0.1 at the port (and path) of the setting wom.feedback.url. It reads the form parameter jsonData of a POST,
 * stores the complaint and answers {"success":1,"msg":...}; a request without a readable complaint (no JSON, no imei,
 * no fault type) gets success 0 and the reason.
 */
package stub.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackServer {
	private static FeedbackServer instance;
	/** The complaints stored, as sent. */
	public final List<JSONObject> complaints = new CopyOnWriteArrayList<>();

	private FeedbackServer(URI url) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		http.createContext(url.getPath(), this::handle);
		http.start();
	}

	/** Starts the server once, at the port and path of wom.feedback.url. */
	public static synchronized FeedbackServer start() {
		if (instance == null) {
			try {
				instance = new FeedbackServer(URI.create(System.getProperty("wom.feedback.url",
						"http://127.0.0.1:12590/WNMS/report/userComplaint_reportedData.cst")));
			} catch (Exception e) {
				throw new IllegalStateException("feedback stand-in can't start", e);
			}
		}
		return instance;
	}

	private void handle(HttpExchange ex) {
		try {
			JSONObject answer;
			String json = null;
			if ("POST".equals(ex.getRequestMethod())) {
				for (String pair : read(ex.getRequestBody()).split("&")) {
					if (pair.startsWith("jsonData=")) {
						json = URLDecoder.decode(pair.substring(9), "UTF-8");
					}
				}
			}
			try {
				JSONObject complaint = new JSONObject(json == null ? "" : json);
				int type = complaint.optInt("cptt");
				if (complaint.optString("imei", "").isEmpty() && complaint.optString("msisdn", "").isEmpty()) {
					answer = new JSONObject().put("success", 0).put("msg", "无法识别的终端");
				} else if (type < 1 || type > 6) {
					answer = new JSONObject().put("success", 0).put("msg", "问题类型有误");
				} else {
					complaints.add(complaint);
					answer = new JSONObject().put("success", 1).put("msg", "反馈已提交，感谢您的支持");
				}
			} catch (Exception e) {
				answer = new JSONObject().put("success", 0).put("msg", "数据格式错误");
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			// the client went
		} finally {
			ex.close();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			b.write(buf, 0, n);
		}
		return b.toString("UTF-8");
	}
}
