/*
 * Checks the mobile-service wire formats by writing a value, reading it back and comparing, and
 * checks that malformed bodies or packets are rejected with CommandExecErrorException. Also covers
 * the RC4 helper and the ping statistics that DataFactory derives from a list of ping rows.
 */
package com.rensalia.power.mobileservice.server.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rensalia.power.mobileservice.data.PingData;
import com.rensalia.power.mobileservice.db.pojos.PingTestData;
import com.rensalia.power.mobileservice.server.comm.bean.score.CMSScoreTlv;
import com.rensalia.power.mobileservice.server.comm.bean.score.EpScoreTlv;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.server.comm.packet.Packet;
import com.rensalia.power.mobileservice.server.exception.CommandExecErrorException;
import com.rensalia.power.mobileservice.util.DataFactory;
import com.rensalia.power.mobileservice.util.MobileUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The engine's wire formats read back as written, and what is refused; the ping figures. */
public class WireFormatTest {

	@Test
	public void rc4GivesTheStandardKeystream() throws Exception {
		// the published test vector: key "Secret", plaintext "Attack at dawn"
		byte[] out = MobileUtil.makeRC4("Attack at dawn".getBytes("US-ASCII"), "Secret");
		assertArrayEquals(new byte[] { 0x45, (byte) 0xA0, 0x1F, 0x64, 0x5F, (byte) 0xC3, 0x5B, 0x38, 0x35, 0x52, 0x54,
				0x4B, (byte) 0x9B, (byte) 0xF5 }, out);
		// RC4 XORs the data with a keystream fixed by the key, so encrypting the ciphertext with
		// the same key must give back the plaintext.
		assertArrayEquals("Attack at dawn".getBytes("US-ASCII"), MobileUtil.makeRC4(out, "Secret"));
	}

	@Test
	public void aScorePacketReadsBackAsWritten() throws Exception {
		CMSScoreTlv score = new CMSScoreTlv();
		score.setScore(3.5);
		Head head = new Head();
		head.setImei("860000000000017");
		head.setFlag((short) 39);
		// The head carries the body length, so it is taken from the TLV before both are joined
		// into one packet.
		head.setBodyLength(score.getLength());
		byte[] whole = new Packet(head.toBytes(), score.toBytes()).toBytes();

		Packet packet = new Packet(whole);
		Head read = Head.toHead(packet.getHead());
		assertEquals("860000000000017", read.getImei());
		assertEquals(39, read.getFlag());
		assertEquals(packet.getBody().length, read.getBodyLength());
		// Type 0 makes the factory parse the body as a CMS score TLV; a delta of 0 demands the
		// exact double back.
		assertEquals(3.5, ((CMSScoreTlv) CmsObjectFactory.createObject(0, packet.getBody())).getScore(), 0);
	}

	@Test
	public void unreadableAnswersAreRefused() throws Exception {
		byte[] notAScore = new EpScoreTlv().toBytes();
		// An EP score's bytes and a three-byte body must both fail as a CMS score rather than
		// yield a wrong value.
		byte[][] bodies = { notAScore, new byte[3] };
		for (byte[] body : bodies) {
			try {
				CmsObjectFactory.createObject(0, body);
				fail("read " + body.length + " bytes as a score");
			} catch (CommandExecErrorException expected) {
			}
		}
		try {
			// Even a short text body fed to the packet parser must be rejected with the command
			// exception, not a different runtime error.
			new Packet("false".getBytes("US-ASCII"));
			fail("read the text false as a packet");
		} catch (CommandExecErrorException expected) {
		}
	}

	@Test
	public void theCmsSocketFrameReadsBackAsWritten() throws Exception {
		// The database Packet shares its simple name with the comm Packet imported above, so it is
		// fully qualified.
		com.rensalia.power.mobileservice.db.pojos.Packet out = new com.rensalia.power.mobileservice.db.pojos.Packet();
		out.flag = com.rensalia.power.mobileservice.db.pojos.Packet.FLAG_REPORT_DATA;
		out.enType = 2;
		out.body = "{\"success\":1}".getBytes("UTF-8");
		byte[] bytes = out.toBytes();
		// The 11-byte header is compared byte for byte; its last byte, 13, equals the length of
		// the 13-byte JSON body.
		assertArrayEquals(new byte[] { -1, 0, -1, 0, 2, 0, 2, 0, 0, 0, 13 }, java.util.Arrays.copyOf(bytes, 11));
		com.rensalia.power.mobileservice.db.pojos.Packet in = new com.rensalia.power.mobileservice.db.pojos.Packet(bytes);
		assertEquals(2, in.flag);
		assertEquals("{\"success\":1}", new String(in.body, "UTF-8"));
	}

	@Test
	public void pingFiguresCountOnlyAnsweredPingsButLossCountsAll() {
		List<PingTestData> pings = new ArrayList<>();
		// A delay of -1 marks an unanswered ping: the three answered pings give an integer average
		// of 121 / 3 = 40, a maximum of 50 and a minimum of 30, while the loss rate is 1 of 4,
		// which is 25.0.
		for (int delay : new int[] { 30, -1, 50, 41 }) {
			PingTestData p = new PingTestData();
			p.setDelay(delay);
			pings.add(p);
		}
		PingData data = DataFactory.getPingData(pings);
		assertEquals(40, data.getAvgDelay());
		assertEquals(50, data.getMaxDelay());
		assertEquals(30, data.getMinDelay());
		assertEquals(25.0, data.getLossRate(), 0);
		// An empty list must yield an average of 0 instead of failing on the division.
		assertEquals(0, DataFactory.getPingData(new ArrayList<PingTestData>()).getAvgDelay());
	}
}
