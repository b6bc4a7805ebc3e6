/*
 * Sends one datagram per send call to a fixed host and port, and can wait for a reply, resending
 * after each timeout. The socket is closed at the end of every send and created again at the start
 * of the next, so one instance can be reused. Calls on one instance run one at a time under its
 * own lock.
 */
package com.rensalia.power.mobileservice.util.udp;

import com.rensalia.power.mobileservice.server.exception.CommandExecErrorException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/** UDP 收发：每次 send 一个数据报，需要时等应答（5 秒超时，共试 3 次），无应答返回 null */
public class UDPUtil {
	private static final int TIMEOUT = 5000;
	private static final int TRIES = 3;
	/**
	 * The largest UDP payload over IPv4: 65535 minus the 8-byte UDP header and the 20-byte IP
	 * header. It limits the outgoing data and sizes the receive buffer.
	 */
	private static final int MAX_DATAGRAM = 65507;

	private final String ip;
	private final int port;
	private DatagramSocket socket;

	public UDPUtil(String ip, int port) throws SocketException {
		this.ip = ip;
		this.port = port;
		this.socket = new DatagramSocket();
	}

	public byte[] send(boolean waitReply, byte[] data) throws IOException, CommandExecErrorException {
		if (data == null || data.length == 0 || data.length > MAX_DATAGRAM) {
			throw new CommandExecErrorException("bad datagram length");
		}
		if (ip == null || port <= 0 || port > 65535) {
			throw new CommandExecErrorException("bad address " + ip + ":" + port);
		}
		// Name resolution happens outside the lock, and a failure is thrown as an IOException.
		InetAddress address = InetAddress.getByName(ip);
		synchronized (this) {
			if (socket == null || socket.isClosed()) {
				socket = new DatagramSocket();
			}
			try {
				DatagramPacket out = new DatagramPacket(data, data.length, address, port);
				if (!waitReply) {
					socket.send(out);
					return null;
				}
				socket.setSoTimeout(TIMEOUT);
				byte[] buf = new byte[MAX_DATAGRAM];
				// With TRIES 3 and TIMEOUT 5000 ms, a peer that never answers makes the call take
				// about 15 s before it returns null.
				for (int i = 0; i < TRIES; i++) {
					socket.send(out);
					DatagramPacket in = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(in);
						// The reply is copied out at its received length, so the buffer's unused
						// tail is not returned.
						return Arrays.copyOfRange(buf, 0, in.getLength());
					} catch (SocketTimeoutException e) {
						// 重发
					}
				}
				return null;
			} finally {
				// Runs on every path, including a send that waits for no reply. So the socket
				// opened in the constructor serves only the first call.
				socket.close();
			}
		}
	}
}
