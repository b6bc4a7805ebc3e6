/*
 * Runs one test at a time, started by a bound client through `binder` or by a server command in a
 * heartbeat reply. `startTest` stores a `CmdData` row and runs `TestRunnable2` on its own thread.
 * `setTestState` and `setTestMsg` take status and progress, and the main-thread handler takes data
 * files, which are written and uploaded on a worker thread. `testState`, changed under the
 * object's lock, blocks a second test; a server command arriving meanwhile waits and starts when
 * the state returns to 0.
 */
package com.rensalia.power.mobileservice.service.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.baidu.location.BDLocation;
import com.rensalia.power.mobileservice.board.EPTestMessage;
import com.rensalia.power.mobileservice.comm.CommMessage;
import com.rensalia.power.mobileservice.config.NetProperties;
import com.rensalia.power.mobileservice.db.TestDBUtils;
import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.ConfigsData;
import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.db.util.ByteUtil;
import com.rensalia.power.mobileservice.db.util.DBUtil;
import com.rensalia.power.mobileservice.log.MLog;
import com.rensalia.power.mobileservice.server.comm.packet.FtpPacket;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.server.comm.packet.Packet;
import com.rensalia.power.mobileservice.service.ITestService;
import com.rensalia.power.mobileservice.thread.TestRunnable2;
import com.rensalia.power.mobileservice.util.MobileUtil;
import com.rensalia.power.mobileservice.util.report.ReportFile;
import com.rensalia.power.mobileservice.util.report.ReportHeart;
import com.rensalia.power.mobileservice.util.udp.UDPUtil;

import java.io.File;

/**
 * 测试服务：执行用户或服务器(CMS)下发的测试命令（TestRunnable2），保存进度供界面轮询，
 * 写出并 FTP 上传数据文件，处理服务器应答（注册确认、下发命令）。
 */
public class TestService extends MobileGPSService {
	private static final String TAG = "TestService";
	/** 运行中的测试服务：HeartService 把心跳的应答交给它处理 */
	static volatile TestService running;

	private volatile int testState = 0;
	private volatile EPTestMessage testMsg;
	/** 一次测试的结束消息(-1)在被读取前保留，不被紧接着开始的测试(等待中的服务器命令)覆盖 */
	private volatile EPTestMessage unreadEnd;
	/** 测试进行中收到的服务器命令，当前测试结束后执行 */
	private CommMessage pendingCommand;
	private TestRunnable2 runnable;
	private PowerManager.WakeLock wakeLock;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper, so the file writing and upload are moved to a new thread in
			// `saveAndUpload`.
			if (msg.what == 5 && msg.obj instanceof FtpPacket) {
				saveAndUpload((FtpPacket) msg.obj);
			}
		}
	};

	private final ITestService.Stub binder = new ITestService.Stub() {
		@Override
		public int singleTest(String commJson) {
			// The storage check comes before parsing; a parse or start failure also returns 0, the
			// same value as busy.
			if (!MobileUtil.isSdcardEnable()) {
				return -1;
			}
			try {
				return startTest(CommMessage.fromJsonString(commJson));
			} catch (Exception e) {
				MLog.e(TAG, "singleTest: " + e, e);
				return 0;
			}
		}

		@Override
		public String nowMessage() {
			// An unread end message wins and is returned once; later polls get the latest message.
			// Example: test A ends and waiting command B posts progress; the next poll gets A's
			// end, the one after gets B's progress.
			EPTestMessage m = unreadEnd;
			if (m != null) {
				unreadEnd = null;
			} else {
				m = testMsg;
			}
			return m == null ? null : m.toJsonString();
		}

		@Override
		public void registModel() {
			// Registration runs on a new thread so the binder call returns without waiting on the
			// network.
			new Thread("regist") {
				@Override
				public void run() {
					regesiterEndPoint(0);
				}
			}.start();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.setReferenceCounted(false);
		running = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		running = null;
		// Read once into a local so the null check and the call use the same object.
		TestRunnable2 r = runnable;
		if (r != null) {
			r.setStart(false);
		}
		releaseWakeLock();
		super.onDestroy();
	}

	/** 建命令并启动测试线程；返回命令 id，忙或缺少测试参数时返回 0 */
	private synchronized int startTest(CommMessage m) {
		if (testState != 0) {
			// While busy, user requests are refused; a server command replaces any earlier waiting
			// one, so at most one waits.
			if (m.getCommType() == CmdData.COMM_TYPE_CMS) {
				pendingCommand = m;
			}
			return 0;
		}
		ConfigsData configs = DBUtil.getConfigsData(this);
		// Without configs no command row is written and nothing starts.
		if (configs == null) {
			MLog.d(TAG, "no test configs");
			return 0;
		}
		ModelData model = DBUtil.getModelData(this, ModelData.TYPE_REPORT);
		CmdData cmd = new CmdData();
		cmd.setSerialNum(m.getSerialNum());
		cmd.setCommCreatTime(m.getCommCreatTime());
		cmd.setInstanceId(m.getInstanceId());
		cmd.setAppTestType(m.getTestObject());
		cmd.setTestMode(m.getTestMode());
		cmd.setCommType(m.getCommType());
		cmd.setFtpTestType(m.getFtpTestType());
		cmd.setHttpTar(m.getHttpTar());
		cmd.setPingTar(m.getPingTar());
		cmd.setPingSize(m.getPingSize());
		cmd.setFtpTar(m.getFtpTar());
		cmd.setFtpPort(m.getFtpPort());
		cmd.setFtpUser(m.getFtpUser());
		cmd.setFtpPasswd(m.getFtpPasswd());
		cmd.setPhone(m.getPhone());
		cmd.setIs4G(m.getIs4g() == 1);
		// Only user commands are marked not automatic; every other comm type counts as automatic.
		cmd.setIsAuto(m.getCommType() == CmdData.COMM_TYPE_USER ? CmdData.IS_NOT_AUTO : CmdData.IS_AUTO);
		cmd.setAppVersion(getAppVersion());
		cmd.setState(CmdData.STATE_CREAT_COMM);
		TestDBUtils.createCommond(this, cmd);
		runnable = new TestRunnable2(this, cmd, configs, model);
		runnable.setHandler(handler);
		// State goes to 1 before the thread starts, so a concurrent call already sees the service
		// busy.
		setTestState(1);
		new Thread(runnable, "TestRunnable2").start();
		return cmd.getId();
	}

	public void acquireWakeLock() {
		if (wakeLock != null) {
			wakeLock.acquire(10 * 60 * 1000L);
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/** 0 空闲；回到 0 时执行等待中的服务器命令 */
	public void setTestState(int state) {
		CommMessage next = null;
		synchronized (this) {
			testState = state;
			if (state == 0) {
				runnable = null;
				next = pendingCommand;
				pendingCommand = null;
			}
		}
		// The waiting command is taken and cleared under the lock so it starts only once. It is
		// started after the lock is released through `startTest`, which checks the state again.
		if (next != null) {
			startTest(next);
		}
	}

	public void setTestMsg(EPTestMessage msg) {
		if (msg.getTestObj() == -1) {
			unreadEnd = msg;
		}
		// An end message goes to both fields: `testMsg` for ordinary polls, `unreadEnd` until one
		// poll takes it.
		testMsg = msg;
	}

	/**
	 * 处理服务器应答：flag 2 注册确认；flag 40 下发测试命令（报文体为 CommMessage JSON），
	 * 通过 udp 回 flag 5 确认（报文体为命令序列号）。
	 */
	public void getParserMessage(byte[] reply, UDPUtil udp) {
		if (reply == null) {
			return;
		}
		try {
			Packet packet = new Packet(reply);
			Head head = Head.toHead(packet.getHead());
			if (head.getFlag() == Head.FLAG_REGISTER_ACK) {
				DBUtil.setRegist(this, true);
			} else if (head.getFlag() == Head.FLAG_COMMAND) {
				CommMessage m = CommMessage.fromJsonString(new String(packet.getBody(), "UTF-8"));
				// Forcing the CMS type makes a busy service queue this command instead of refusing
				// it.
				m.setCommType(CmdData.COMM_TYPE_CMS);
				startTest(m);
				// The ack is sent whether the command started, was queued or was refused for
				// missing configs.
				if (udp != null) {
					byte[] body = new byte[4];
					// The 4-byte body holds the serial number at offset 0, in `ByteUtil.putInt`'s
					// byte order.
					ByteUtil.putInt(body, m.getSerialNum(), 0);
					Head ack = new Head();
					ack.setImei(getImei());
					ack.setFlag(Head.FLAG_ACK);
					ack.setBodyLength(body.length);
					udp.send(false, new Packet(ack.toBytes(), body).toBytes());
				}
			}
		} catch (Exception e) {
			// Parse and send failures are logged here and never reach the heartbeat caller.
			MLog.e(TAG, "getParserMessage: " + e, e);
		}
	}

	/** type 0 首次注册，1 连续上报失败后重新注册 */
	public void regesiterEndPoint(int type) {
		if (type == 1) {
			// Clearing the flag keeps the device unregistered until a later reply with the
			// register-ack flag sets it in `getParserMessage`.
			DBUtil.setRegist(this, false);
		}
		ReportHeart.register(this, getImei());
	}

	/** 写出数据文件并上传到数据服务器的 FTP；上传成功则删除文件，否则留给补报 */
	private void saveAndUpload(final FtpPacket ftpPacket) {
		new Thread("dataFile") {
			@Override
			public void run() {
				String path = MobileUtil.writeBytesToFile(ftpPacket.getPacket().toBytes(),
						ftpPacket.getFileName());
				File file = path == null ? null : new File(path);
				// With no path or no regular file the thread ends without uploading.
				if (file == null || !file.isFile()) {
					MLog.d(TAG, "data file not written: " + ftpPacket.getFileName());
					return;
				}
				ModelData model = DBUtil.getModelData(TestService.this, ModelData.TYPE_REPORT);
				ConfigsData configs = DBUtil.getConfigsData(TestService.this);
				// Without a report model, config or CMS FTP user the file stays on disk.
				if (model == null || configs == null || configs.getCmsFtpUser() == null) {
					return;
				}
				// One-element array used as an out value filled by `ftpUpload`; only 1 deletes the
				// file. The port comes from report.ftp.port, default 13021.
				int[] state = new int[1];
				new ReportFile(model.getIp(),
						NetProperties.getInstance(TestService.this).getIntProperty("report.ftp.port", 13021), configs.getCmsFtpUser(), configs.getCmsFtpPwd())
						.ftpUpload(new File[] { file }, getImei(), state);
				if (state[0] == 1) {
					file.delete();
				}
			}
		}.start();
	}

	@Override
	public void notifyGPSInfoChanged() {
		BDLocation l = getLocation();
		if (l != null) {
			MLog.d(TAG, "location " + l.getLatitude() + "," + l.getLongitude());
		}
	}

	@Override
	public void notifyNetWorkChanged() {
		MLog.d(TAG, "network type " + getNetworkType());
	}
}
