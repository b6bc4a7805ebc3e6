/*
 * Stand-in for the ping target of the speed test (the address CmdData.pingTar names), which can't be had and which no
 * ping binary here could reach: a UDP echo on 127.0.0.1 at the port of the setting ping.echo.port (the one that
 * PingServer2 reads). Each datagram goes back unchanged after delayMs, the path's one-way delay.
 */
package stub.speedtest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class EchoServer {
	private static EchoServer instance;
	/** Milliseconds that each echo waits before it goes back. */
	public volatile int delayMs = 20;
	/** Datagrams echoed so far. */
	public volatile int echoed;
	private final DatagramSocket socket;

	private EchoServer(int port) throws Exception {
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::serve, "stub-echo");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the echo once, on the port of ping.echo.port. */
	public static synchronized EchoServer start() {
		if (instance == null) {
			try {
				instance = new EchoServer(Integer.getInteger("ping.echo.port", 7));
			} catch (Exception e) {
				throw new IllegalStateException("echo stand-in can't start", e);
			}
		}
		return instance;
	}

	private void serve() {
		byte[] buf = new byte[2048];
		while (true) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				final DatagramPacket out = new DatagramPacket(Arrays.copyOf(buf, in.getLength()), in.getLength(),
						in.getSocketAddress());
				Thread.sleep(delayMs);
				socket.send(out);
				echoed++;
			} catch (Exception e) {
				// next datagram
			}
		}
	}
}
