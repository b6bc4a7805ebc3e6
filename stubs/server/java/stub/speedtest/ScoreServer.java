/*
 * Stand-in for the score server of the speed test (ModelData 105), which can't be had: UDP on 127.0.0.1 at the port of
 * the setting score.server.start.port. It reads the app's score request (Head flag 38 + EpScoreTlv, the app's own wire
 * definitions), computes a 0-5 star score from the four measured values and answers Head flag 39 + CMSScoreTlv; a
 * request it can't read gets the text "false", as does every request while refuse is set.
 */
package stub.speedtest;

import com.rensalia.power.mobileservice.server.comm.bean.score.CMSScoreTlv;
import com.rensalia.power.mobileservice.server.comm.bean.score.EpScoreTlv;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.server.comm.packet.Packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ScoreServer {
	private static ScoreServer instance;
	/** Answer "false" to everything (the server refusing to score). */
	public volatile boolean refuse;
	/** The last request read: ping average ms, loss %, download and upload Kbps; and its score. */
	public volatile int pingAvgDelay;
	public volatile double pingLostRate, ftpDownSpeed, ftpUpSpeed, lastScore = -1;
	public volatile String lastImei;
	/** Milliseconds the server takes to answer. */
	public volatile int delayMs;
	/** Score requests taken so far. */
	public volatile int requests;
	private final DatagramSocket socket;

	private ScoreServer(int port) throws Exception {
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::serve, "stub-score");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the server once, on the port of score.server.start.port. */
	public static synchronized ScoreServer start() {
		if (instance == null) {
			try {
				instance = new ScoreServer(Integer.getInteger("score.server.start.port", 13023));
			} catch (Exception e) {
				throw new IllegalStateException("score stand-in can't start", e);
			}
		}
		return instance;
	}

	/**
	 * The score: download up to 2 stars (full at 2048 Kbps), upload up to 1.5 (full at 1024 Kbps), delay up to 1 (full
	 * at 50 ms or less, none from 550 ms or when every ping was lost), loss up to 0.5 (none at 100 %); the sum rounded
	 * down to half stars.
	 */
	public static double score(int delay, double loss, double down, double up) {
		double s = Math.min(2, Math.max(0, down) / 1024);
		s += Math.min(1.5, Math.max(0, up) * 1.5 / 1024);
		if (delay > 0) {
			s += Math.max(0, Math.min(1, (550 - delay) / 500.0));
		}
		s += 0.5 * (1 - Math.min(100, Math.max(0, loss)) / 100);
		return Math.floor(s * 2) / 2;
	}

	private void serve() {
		byte[] buf = new byte[65507];
		while (true) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				requests++;
				byte[] reply = answer(Arrays.copyOf(buf, in.getLength()));
				Thread.sleep(delayMs);
				socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
			} catch (Exception e) {
				// next datagram
			}
		}
	}

	private byte[] answer(byte[] request) {
		try {
			if (refuse) {
				throw new IllegalStateException("refusing");
			}
			Packet packet = new Packet(request);
			Head head = Head.toHead(packet.getHead());
			DataInputStream body = new DataInputStream(new ByteArrayInputStream(packet.getBody()));
			if (head.getFlag() != 38 || body.readShort() != EpScoreTlv.TAG || body.readInt() != 28) {
				throw new IllegalArgumentException("not a score request");
			}
			int delay = body.readInt();
			double loss = body.readDouble(), down = body.readDouble(), up = body.readDouble();
			double score = score(delay, loss, down, up);
			pingAvgDelay = delay;
			pingLostRate = loss;
			ftpDownSpeed = down;
			ftpUpSpeed = up;
			lastImei = head.getImei();
			lastScore = score;
			CMSScoreTlv tlv = new CMSScoreTlv();
			tlv.setScore(score);
			byte[] value = tlv.toBytes();
			Head answer = new Head();
			answer.setImei(head.getImei());
			answer.setFlag((short) 39);
			answer.setBodyLength(value.length);
			return new Packet(answer.toBytes(), value).toBytes();
		} catch (Exception e) {
			return "false".getBytes(StandardCharsets.US_ASCII);
		}
	}
}
