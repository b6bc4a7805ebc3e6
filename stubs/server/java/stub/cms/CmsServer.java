/*
 * Stand-in for the management server (CMS) of the speed test's engine, which can't be had. On 127.0.0.1:
 * - UDP at the port of the setting report.server.start.port (the data report server, ModelData 100): registration
 *   (Head flag 1, answered flag 2), heartbeats (flag 3, a HeartbeatUdp) and test results (flag 4, ReportTest2's TLV),
 *   read with the app's wire definitions, stored and answered flag 5; when a test has queued an order, the next
 *   heartbeat or result is answered flag 40 with the ordered test (a CommMessage JSON), which the app acknowledges with
 *   flag 5 and the order's serial number.
 * - TCP at the port of the setting sc.cms.port: the 4G results (a db.pojos.Packet, FF 00 FF head, flag 2, JSON body),
 *   stored and answered in the same framing with {"success":1}; a frame of another flag or an unreadable body gets
 *   {"success":0,...}.
 */
package stub.cms;

import com.rensalia.power.mobileservice.db.util.ByteUtil;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.server.comm.packet.Packet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class CmsServer {
	private static CmsServer instance;
	/** What the server has taken: registered IMEIs, heartbeats, test results (UDP), 4G results (TCP), order acks. */
	public final List<String> registered = new CopyOnWriteArrayList<>();
	public final List<JSONObject> heartbeats = new CopyOnWriteArrayList<>();
	public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
	public final List<JSONObject> results = new CopyOnWriteArrayList<>();
	public final List<Integer> acks = new CopyOnWriteArrayList<>();
	/** Tests to order (CommMessage JSON), handed out one per answer to a heartbeat or a result. */
	public final Queue<String> orders = new ConcurrentLinkedQueue<>();
	private final DatagramSocket udp;
	private final ServerSocket tcp;

	private CmsServer(int udpPort, int tcpPort) throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(udpPort, local);
		tcp = new ServerSocket(tcpPort, 50, local);
		daemon(this::serveUdp, "stub-cms-udp");
		daemon(this::serveTcp, "stub-cms-tcp");
	}

	/** Starts the server once, on the ports of report.server.start.port and sc.cms.port. */
	public static synchronized CmsServer start() {
		if (instance == null) {
			try {
				instance = new CmsServer(Integer.getInteger("report.server.start.port", 13022),
						Integer.getInteger("sc.cms.port", 9988));
			} catch (Exception e) {
				throw new IllegalStateException("CMS stand-in can't start", e);
			}
		}
		return instance;
	}

	/** Forgets what was taken and the queued orders. */
	public void clear() {
		registered.clear();
		heartbeats.clear();
		reports.clear();
		results.clear();
		acks.clear();
		orders.clear();
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void serveUdp() {
		byte[] buf = new byte[65507];
		while (true) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				udp.receive(in);
				byte[] reply = answer(Arrays.copyOf(buf, in.getLength()));
				if (reply != null) {
					udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
				}
			} catch (Exception e) {
				// next datagram
			}
		}
	}

	private byte[] answer(byte[] datagram) throws Exception {
		Packet packet;
		Head head;
		try {
			packet = new Packet(datagram);
			head = Head.toHead(packet.getHead());
		} catch (Exception e) {
			return "false".getBytes(StandardCharsets.US_ASCII);
		}
		DataInputStream body = new DataInputStream(new ByteArrayInputStream(packet.getBody()));
		switch (head.getFlag()) {
		case Head.FLAG_REGISTER:
			registered.add(head.getImei());
			return packet(head.getImei(), Head.FLAG_REGISTER_ACK, new byte[0]);
		case Head.FLAG_HEARTBEAT:
			heartbeats.add(readHeartbeat(body).put("imei", head.getImei()));
			return orderOrAck(head.getImei());
		case Head.FLAG_TEST_RESULT:
			reports.add(readReport(body).put("imei", head.getImei()));
			return orderOrAck(head.getImei());
		case Head.FLAG_ACK:
			acks.add(body.readInt());
			return null;
		default:
			return "false".getBytes(StandardCharsets.US_ASCII);
		}
	}

	private byte[] orderOrAck(String imei) throws Exception {
		String order = orders.poll();
		return order == null ? packet(imei, Head.FLAG_ACK, new byte[0])
				: packet(imei, Head.FLAG_COMMAND, order.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] packet(String imei, short flag, byte[] body) throws Exception {
		Head head = new Head();
		head.setImei(imei);
		head.setFlag(flag);
		head.setBodyLength(body.length);
		return new Packet(head.toBytes(), body).toBytes();
	}

	/** HeartbeatUdp (T 0xCC) whose first child is HeartbeatTotalDataTagUdp (T 0xCD). */
	private static JSONObject readHeartbeat(DataInputStream in) throws Exception {
		if (in.readShort() != 0xCC) {
			throw new IllegalArgumentException("not a heartbeat");
		}
		in.readInt();
		if (in.readShort() != 0xCD) {
			throw new IllegalArgumentException("no heartbeat total");
		}
		in.readInt();
		JSONObject h = new JSONObject().put("serialNumber", in.readInt()).put("phoneType", in.readByte())
				.put("heartbeatType", in.readByte()).put("upSpeed", in.readDouble()).put("downSpeed", in.readDouble())
				.put("userLevel", in.readByte()).put("interval1", in.readInt()).put("interval2", in.readInt())
				.put("interval3", in.readInt()).put("maxOrdinary", in.readShort()).put("maxSpecial", in.readShort())
				.put("softwareVersion", in.readUTF()).put("systemVersion", in.readUTF()).put("phoneModel", in.readUTF())
				.put("battery", in.readByte()).put("isRepay", in.readByte());
		return h.put("startTime", in.readInt()).put("endTime", in.readInt());
	}

	/** ReportTest2's TLV (T 0x0200): the command, its signal rows, pings, HTTP and FTP rows. */
	private static JSONObject readReport(DataInputStream in) throws Exception {
		if (in.readShort() != 0x0200) {
			throw new IllegalArgumentException("not a test result");
		}
		in.readInt();
		JSONObject r = new JSONObject().put("serialNum", in.readInt()).put("instanceId", in.readInt())
				.put("commCreatTime", in.readInt()).put("commType", in.readByte()).put("testMode", in.readByte())
				.put("appTestType", in.readByte()).put("ftpTestType", in.readByte()).put("startTime", in.readInt())
				.put("endTime", in.readInt()).put("isWifi", in.readByte()).put("netWorkType", in.readByte())
				.put("isRepay", in.readByte());
		JSONArray signals = new JSONArray();
		for (int i = in.readShort(); i > 0; i--) {
			signals.put(new JSONObject().put("dataType", in.readByte()).put("lac", in.readInt())
					.put("cid", in.readInt()).put("rssi", in.readInt()).put("startTime", in.readInt())
					.put("endTime", in.readInt()).put("lng", in.readDouble()).put("lat", in.readDouble()));
		}
		JSONArray pings = new JSONArray();
		for (int i = in.readShort(); i > 0; i--) {
			pings.put(new JSONObject().put("num", in.readShort()).put("delay", in.readInt()));
		}
		JSONArray https = new JSONArray();
		for (int i = in.readShort(); i > 0; i--) {
			https.put(new JSONObject().put("num", in.readShort()).put("success", in.readByte())
					.put("responseTime", in.readInt()).put("downSpeed", in.readDouble()));
		}
		JSONArray ftps = new JSONArray();
		for (int i = in.readShort(); i > 0; i--) {
			ftps.put(new JSONObject().put("type", in.readByte()).put("appSpeed", in.readDouble())
					.put("nicDownSpeed", in.readDouble()).put("nicUpSpeed", in.readDouble()));
		}
		return r.put("signals", signals).put("pings", pings).put("https", https).put("ftps", ftps);
	}

	private void serveTcp() {
		while (true) {
			try {
				final Socket s = tcp.accept();
				daemon(() -> take(s), "stub-cms-conn");
			} catch (Exception e) {
				// next connection
			}
		}
	}

	private void take(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(15000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[com.rensalia.power.mobileservice.db.pojos.Packet.HEAD_LEN];
			in.readFully(head);
			int length = ByteUtil.getInt(head, 7);
			byte[] body = new byte[length];
			in.readFully(body);
			JSONObject answer;
			if (head[0] != (byte) 0xFF || head[1] != 0 || head[2] != (byte) 0xFF
					|| ByteUtil.getShort(head, 3) != com.rensalia.power.mobileservice.db.pojos.Packet.FLAG_REPORT_DATA) {
				answer = new JSONObject().put("success", 0).put("msg", "不是结果上报");
			} else {
				try {
					results.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
					answer = new JSONObject().put("success", 1).put("msg", "");
				} catch (Exception e) {
					answer = new JSONObject().put("success", 0).put("msg", "数据格式错误");
				}
			}
			com.rensalia.power.mobileservice.db.pojos.Packet reply = new com.rensalia.power.mobileservice.db.pojos.Packet();
			reply.flag = com.rensalia.power.mobileservice.db.pojos.Packet.FLAG_REPORT_DATA;
			reply.enType = 2;
			reply.body = answer.toString().getBytes(StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			out.write(reply.toBytes());
			out.flush();
		} catch (Exception e) {
			// the connection ends
		}
	}
}
