/*
 * Runs one measurement command on a worker thread: an idle sampling window with location on, then
 * optional ping, HTTP and throughput phases chosen by a 1 to 7 code, then storing and reporting.
 * Each phase samples step by step and buffers rows in memory lists that are inserted into the
 * database after the phase. Each phase also adds its units to the shared testResultFtp container
 * and overwrites the latest cell, GPS and switch-status snapshots that the heartbeat later sends.
 * Progress goes to the service through notifyTestState, and 4G commands also keep a Result row and
 * per-sample KpiResult rows up to date. At the end the container becomes a data file posted to the
 * Handler from setHandler, results are reported, and the service returns to its idle test state;
 * setStart(false) cuts the loops short.
 */
package com.rensalia.power.mobileservice.thread;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.baidu.location.BDLocation;
import com.rensalia.power.mobileservice.board.EPTestMessage;
import com.rensalia.power.mobileservice.config.NetProperties;
import com.rensalia.power.mobileservice.config.SingletonData;
import com.rensalia.power.mobileservice.db.TestDBHelper;
import com.rensalia.power.mobileservice.db.TestDBUtils;
import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.ConfigsData;
import com.rensalia.power.mobileservice.db.pojos.FtpTestData;
import com.rensalia.power.mobileservice.db.pojos.HttpTestData;
import com.rensalia.power.mobileservice.db.pojos.KpiResult;
import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.db.pojos.Packet;
import com.rensalia.power.mobileservice.db.pojos.PingTestData;
import com.rensalia.power.mobileservice.db.pojos.Result;
import com.rensalia.power.mobileservice.db.pojos.SignalData;
import com.rensalia.power.mobileservice.log.MLog;
import com.rensalia.power.mobileservice.net.AbstractHandlerCallBack;
import com.rensalia.power.mobileservice.net.SocketHandler;
import com.rensalia.power.mobileservice.net.task.AsyncTask;
import com.rensalia.power.mobileservice.samsung.SamsungSignal;
import com.rensalia.power.mobileservice.samsung.SamsungUtil;
import com.rensalia.power.mobileservice.server.comm.bean.cell.CellInfoTlv;
import com.rensalia.power.mobileservice.server.comm.bean.heartbeat.udp.HeartbeatTotalDataTagUdp;
import com.rensalia.power.mobileservice.server.comm.bean.heartbeat.udp.HeartbeatUdp;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp.IdleInfoFtp;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp.TestResultApplicationAndNetworkCardTag;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp.TestResultFtp2;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp.TestResultUnit;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.GPSTlv;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.TestResultSwitchStatusTag;
import com.rensalia.power.mobileservice.server.comm.packet.FtpPacket;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.server.test.FtpInterfaces;
import com.rensalia.power.mobileservice.server.test.HttpDownThread;
import com.rensalia.power.mobileservice.server.test.HttpServer2;
import com.rensalia.power.mobileservice.server.test.HttpUploadThread;
import com.rensalia.power.mobileservice.server.test.PingServer2;
import com.rensalia.power.mobileservice.service.impl.TestService;
import com.rensalia.power.mobileservice.util.MobileUtil;
import com.rensalia.power.mobileservice.util.MyPhoneUtil;
import com.rensalia.power.mobileservice.util.report.ReportHeart4;
import com.rensalia.power.mobileservice.util.report.ReportTest2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Built with a command and its configuration, given a Handler through setHandler, then run once;
 * every list and snapshot field belongs to that single run.
 */
public class TestRunnable2 implements Runnable {
	private static final String TAG = TestRunnable2.class.getName();

	private TestService mTestService;

	private Context mContext;

	// 命令
	private CmdData cmdData;

	private ConfigsData mConfigsData;

	/**
	 * Checked before each phase and on every loop iteration. Clearing it skips the remaining
	 * phases and the data file, but the whole-run signal row, the database inserts and the
	 * heartbeat still happen.
	 */
	private boolean isStart = true;

	// gps采集持续时间(秒)
	private int gpsDuration;

	// 空闲采样持续时间(秒)
	private int readyDuration;

	// ping测试次数(次)
	private int pingTestTimes;
	
	// ping测试超时(秒)
	private int pingTimeout;

	// ping测试开头忽略的次数(次)
	private int pingThrowTiems;

	// ftp测试持续时间(秒)
	private int ftpTestDuration;

	// http测试次数(次)
	private int httpTestTimes;

	// Handler receiving the data file packet
	private Handler handler;

	// ftpTest object
	private TestResultFtp2 testResultFtp;

	/**
	 * Latest neighbour-cell, serving-cell, GPS and switch-status snapshots. Every sampling loop
	 * overwrites them, so the heartbeat carries what the last sample of the last phase that ran
	 * saw.
	 */
	private List<CellInfoTlv> mNbCellInfoTlv;

	private CellInfoTlv mMainCellInfoTlv;

	private GPSTlv mGPSTlv;

	private TestResultSwitchStatusTag mTestResultSwitchStatusTag;

	// report server socket config
	private SocketHandler.SocketHandlerConfig mSocketConfig;

	/**
	 * Passed to both the test-result reporter and the heartbeat reporter.
	 */
	private ModelData reportModel;

	/**
	 * Averaged NIC rates from the last upload or download run of doFtpLoad, in the kbit/s computed
	 * there. They stay 0 when that direction was not tested, and they go into the heartbeat.
	 */
	private double mNicUpSpeed = 0;

	private double mNicDownSpeed = 0;

	/**
	 * One SignalData per phase, keyed by data type: 0 idle, 1 ping, 2 http, 3 throughput, 4 whole
	 * run. SparseArray.append replaces an existing key, so each type keeps one entry.
	 */
	private SparseArray<SignalData> signalDatas = new SparseArray<SignalData>();

	/**
	 * Loads durations and counts first. For 4G commands a Result row in state 0 is then written at
	 * once, on the constructing thread, before run starts.
	 */
	public TestRunnable2(TestService mTestService, CmdData commInfo,
			ConfigsData mConfigsData, ModelData reportModel) {
		this.mTestService = mTestService;
		this.mContext = mTestService.getApplicationContext();
		this.cmdData = commInfo;
		this.mConfigsData = mConfigsData;
		this.reportModel = reportModel;
		initTestRunnable();
		initResult();
	}

	/**
	 * Per-command counts come from ConfigsData. The location duration, ping timeout,
	 * discarded-ping count and report server address come from NetProperties, with the shown
	 * fallbacks.
	 */
	private void initTestRunnable() {
		NetProperties mNetProperties = NetProperties.getInstance(mContext);
		this.gpsDuration = mNetProperties.getIntProperty("default.gps.open.duration", 35);
		this.readyDuration = mConfigsData.getIdleCount();
		this.pingTestTimes = mConfigsData.getPingTestCount();
		// Bounds the whole ping phase, not each ping: doPingTest stops once this many seconds have
		// passed since it began.
		this.pingTimeout = mNetProperties.getIntProperty("default.ping.timeout", 15);
		this.pingThrowTiems = mNetProperties
				.getIntProperty("ping.throw.times", 3);
		// Socket target used only by submitResult for 4G results; the port falls back to 9988.
		mSocketConfig = new SocketHandler.SocketHandlerConfig(
				mNetProperties.getStringProperty("sc.cms.ip"),
				mNetProperties.getIntProperty("sc.cms.port", 9988));
		this.httpTestTimes = mConfigsData.getHttpTestCount();
	}

	private TestDBHelper mDBHelper;

	private Result mResult;

	/**
	 * In this class Result.state goes 0 on creation, 1 after testing, 2 once the server accepts
	 * the upload, and 3 when the command is abandoned. mResult.id keys every KpiResult row created
	 * later.
	 */
	private void initResult() {
		if (cmdData.is4G()) {
			mDBHelper = TestDBHelper.getHelper(mContext);
			mResult = new Result();
			mResult.imei = MobileUtil.getIMEI(mContext);
			mResult.imsi = MobileUtil.getIMSI(mContext);
			mResult.rgopt = MobileUtil.getOperator(mContext);
			mResult.state = 0;
			mResult.sti = System.currentTimeMillis();
			mResult.isWifi = MobileUtil.isWifi(mTestService);
			mResult.netType = MobileUtil.getNetworkType(mTestService);
			mResult.cmdId = cmdData.getId();
			mResult.phone = cmdData.getPhone();
			mDBHelper.getResultDao().create(mResult);
		}
	}

	/**
	 * The wake lock is taken first and released on both exit paths. Only RuntimeException is
	 * caught; after it the cleanup at the end still runs.
	 */
	@Override
	public void run() {
		mTestService.acquireWakeLock();
		// 初始化三星工具
		if (SamsungUtil.isSamsung(mContext)) {
			// A signal helper is created only when the device check passes. It is finished on both
			// exit paths and cleared at the end.
			mSamsungSignal = SamsungSignal.getSamsungSignal(mTestService);
		}

		try {
			testResultFtp = new TestResultFtp2();
			testResultFtp.setT((short) 300);

			double[] currentNetSpeed = null;
			long startTime = System.currentTimeMillis();
			// Flags for ping, http and throughput at indices 0, 1 and 2, filled by putType.
			int[] type = new int[3];
			putType(cmdData.getAppTestType(), type);
			// The start time is taken before idle sampling, so the idle window counts as part of
			// the run and of the type 4 signal row.
			cmdData.setStartTime(startTime);
			// 采集GPS和外界信号强度
			currentNetSpeed = openGpsAndCollectionRssi();

			// For this command type only, a busy link during the idle window abandons the command.
			// Example: 3,000,000 bytes sent over a 1500 ms window averages 2000 per millisecond,
			// which is above 1600, so the command is marked destroyed and the result gets state 3.
			if (cmdData.getCommType() == CmdData.COMM_TYPE_CMS) {
				// 采集最大空闲速率,并判断是否放弃测试任务
				if (currentNetSpeed[0] > 1600 || currentNetSpeed[1] > 1600) {
					cmdData.setState(CmdData.STATE_DESTROY);// 标记:该任务被放弃
					TestDBUtils.updateCommond(mContext, cmdData);
					if (cmdData.is4G()) {
						mResult.state = 3;
						mDBHelper.getResultDao().update(mResult);
					}
					// The early return skips the cleanup at the end of run, so the helper
					// shutdown, idle state, final notification and wake-lock release are repeated
					// here.
					if (mSamsungSignal != null)
						mSamsungSignal.finish(mTestService);
					// 放弃的任务也要结束测试状态，否则服务一直忙
					mTestService.setTestState(0);
					notifyTestState(-1, 0, 0);
					mTestService.releaseWakeLock();
					return;
				}
			}

			// 1.ping test
			if (isStart && type[0] == 1) {
				notifyTestState(1, 0, 0);
				doPingTest();
				TestDBUtils.insertPingData(mContext, pingDatas);
			}

			// 2.http test
			if (isStart && type[1] == 1) {
				notifyTestState(2, 0, 0d);
				doHttpTest();
				TestDBUtils.insertHttpData(mContext, httpDatas);
			}

			// 3.ftp test
			if (isStart && type[2] == 1) {
				long ftpStartTime = System.currentTimeMillis();
				List<TestResultUnit> ftpList = new ArrayList<TestResultUnit>();
				boolean downloaded = false;
				// FTP Download
				if (isStart && (cmdData.getFtpTestType() == CmdData.TYPE_FTP_ONLY_DOWN || cmdData.getFtpTestType() == CmdData.TYPE_FTP_UP_DOWN)) {
					notifyTestState(4, 0, 0d);
					List<TestResultUnit> ftpListDown = doFtpLoad(0);
					if (ftpListDown != null && !ftpListDown.isEmpty())
						ftpList.addAll(ftpListDown);
					downloaded = true;
				}
				// FTP Upload
				if (isStart && (cmdData.getFtpTestType() == CmdData.TYPE_FTP_ONLY_UP || cmdData.getFtpTestType() == CmdData.TYPE_FTP_UP_DOWN)) {
					if (downloaded) {
						try {
							Thread.sleep(0);
						} catch (InterruptedException e) {

						}
					}
					notifyTestState(3, 0, 0d);
					List<TestResultUnit> ftpListUp = doFtpLoad(1);
					if (ftpListUp != null && !ftpListUp.isEmpty())
						ftpList.addAll(ftpListUp);
				}
				// ftpDatas now holds the per-second rows plus one average row for each direction
				// tested.
				TestDBUtils.insertFtpData(mContext, ftpDatas);
				testResultFtp.setFtpList(ftpList);
				getCurrentSignalData(3, ftpStartTime);
			}
			// Type 4 spans the whole run. Its location fills the 4G result's position fields;
			// without a location those fields get whatever SignalData holds unset.
			SignalData mSignalData = getCurrentSignalData(4, startTime);
			if (cmdData.is4G()) {
				mResult.state = 1;
				mResult.lat = (float) mSignalData.getLatitude();
				mResult.lng = (float) mSignalData.getLongitude();
				mResult.acur = mSignalData.getAccuracy();
				mResult.atud = (float) mSignalData.getAltitude();
				mResult.sped = mSignalData.getSpeed();
				mDBHelper.getResultDao().update(mResult);
			}
			
			TestDBUtils.insertSignalDataToDB(mContext, signalDatas);

			notifyTestState(5, 0, 0);
			
			// 生成数据文件并上报测试结果
			if (isStart && MobileUtil.isSdcardEnable()) {
				// Nothing is written or reported unless the run was not stopped and external
				// storage is available. The end state chosen depends on whether the command is 4G.
				cmdData.setState(cmdData.is4G() ? CmdData.STATE_TEST_END_4G : CmdData.STATE_TEST_END);
				cmdData.setEndTime(System.currentTimeMillis());
				cmdData.setIsWifi(mTestService.isConnectWifi() ? 1 : 2);
				cmdData.setNetWorkType(mTestService.getNetworkType());
				// update info to database
				
				createDataFile();

				// The command row is saved after the data file is queued, and saved again below
				// once the report outcome is known.
				TestDBUtils.updateCommond(mContext, cmdData);
				if (!cmdData.is4G()) {
					//2.report
					ReportTest2 reportTest = new ReportTest2(mTestService.getImei(), reportModel);
					// report returns 1 on success and 0 on failure; any other value only saves the
					// state set above. The failure counter is shared across runs, so the fourth
					// failure in a row (counter above 3) re-registers the endpoint and restarts
					// the count.
					int re = reportTest.report(cmdData, signalDatas, pingDatas,
							httpDatas, ftpDatas);
					if (re == 1) {
						SingletonData.reportFailureCount.set(0);
						mTestService.getParserMessage(reportTest.getBytes(),
								reportTest.getUdp());
						cmdData.setState(CmdData.STATE_RP_FINISH);
					} else if (re == 0) {
						if (SingletonData.reportFailureCount.incrementAndGet() > 3) {
							mTestService.regesiterEndPoint(1);
							SingletonData.reportFailureCount.set(0);
						}
						cmdData.setIsRepay(1);
					}
					TestDBUtils.updateCommond(mContext, cmdData);
				} else {
					// 4G results go through submitResult, which returns before the server answers,
					// so the result stays in state 1 until its callback sees success.
					mResult.eti = System.currentTimeMillis();
					mDBHelper.getResultDao().update(mResult);
					submitResult();
				}
			}
			// The heartbeat is sent for this command type even when the run was stopped or storage
			// was unavailable.
			if (cmdData.getCommType() == CmdData.COMM_TYPE_CMS) {
				MLog.d(TAG, "上报心跳4");
				reportHeart4();
			}
		} catch (RuntimeException e) {
			MLog.e(TAG, e.toString(), e);
			MLog.writeFileToSD2(TAG, e.toString());
		}

		// Runs whether the try block finished or threw a RuntimeException.
		if (mSamsungSignal != null) {
			mSamsungSignal.finish(mTestService);
			mSamsungSignal = null;
		}
		// 标记:停止测试
		mTestService.setTestState(0);
		notifyTestState(-1, 0, 0);
		mTestService.releaseWakeLock();
		MLog.d(TAG, "测试结束！");
	}

	/**
	 * Collects every KpiResult row keyed to this result and serializes the result with them as
	 * JSON bytes in the platform default charset. It then sends them over the socket on a
	 * background executor. Only a reply whose success field is 1 moves the result to state 2 and
	 * the stored command to the report-finished state; any failure is only logged.
	 */
	private void submitResult() {
		try {
			MLog.d(TAG, "上报4g测试结果");
			List<KpiResult> mKpiResult = mDBHelper.getKpiResultDao()
					.queryBuilder().where().eq("resultId", mResult.id).query();
			mResult.listKpiResult = mKpiResult;
			Packet mPacket = new Packet();
			mPacket.enType = 2;
			mPacket.flag = Packet.FLAG_REPORT_DATA;
			mResult.secr = 0;
			mPacket.body = mResult.toJsonObject().toString().getBytes();
			new SocketHandler<JSONObject>(mPacket, JSONObject.class,
					mSocketConfig,
					new AbstractHandlerCallBack<JSONObject>() {
						@Override
						public void onSuccess(JSONObject t) {
							super.onSuccess(t);
							MLog.d(TAG, "上报结果:" + t);
							try {
								if (t.getInt("success") == 1) {
									mResult.state = 2;
									mDBHelper.getResultDao().update(mResult);
									CmdData mCmdData = mDBHelper
											.getCmdRuntimeDao().queryForId(
													mResult.cmdId);
									mCmdData
											.setState(CmdData.STATE_RP_FINISH);
									mDBHelper.getCmdRuntimeDao()
											.update(mCmdData);
								}
							} catch (Exception e) {
								MLog.e(TAG, "上报4g测试结果", e);
							}
						}
					}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		} catch (Exception e) {
			MLog.e(TAG, "上报4g测试结果", e);
		}
	}

	private SamsungSignal mSamsungSignal;

	/**
	 * Wraps the serialized aggregate container in a packet whose header carries the IMEI, the body
	 * length and flag 8, names the file and posts it to the Handler. If setHandler was never
	 * called, the send throws, and run's catch then skips the command update and the reporting.
	 */
	private void createDataFile() {
		try {
			Head head = new Head();
			head.setImei(mTestService.getImei());
			head.setBodyLength((int) testResultFtp.getAllLength());
			head.setFlag((short) 8);
			com.rensalia.power.mobileservice.server.comm.packet.Packet packet = new com.rensalia.power.mobileservice.server.comm.packet.Packet(
					head.toBytes(), testResultFtp.toBytes());
			FtpPacket ftpPacket = new FtpPacket();
			// File Name : {IMEI}_{SerialNum}.dat
			// File Name : {InstanceId后3位}{CommCreatTime后11位}{SerialNum后8位}.dat
			if (cmdData.getCommType() == CmdData.COMM_TYPE_USER)
				ftpPacket.setFileName(mTestService.getImei() + "_"
						+ cmdData.getSerialNum() + ".dat");
			else {
				// The name is 3 digits of instance id, then 11 digits of creation time, then 8
				// digits of serial number: 22 digits plus ".dat".
				String instanceStr = addingZero(cmdData.getInstanceId(), 3);
				// Example: instance 7, serial 1234 and creation time 5 give 007, 00001234 and
				// 00000000005, so the name is 0070000000000500001234.dat.
				String serialStr = addingZero(cmdData.getSerialNum(), 8);
				String commCreatTimeStr = addingZero(cmdData.getCommCreatTime(), 11);
				ftpPacket.setFileName(instanceStr + commCreatTimeStr + serialStr + ".dat");
			}
			ftpPacket.setPacket(packet);
			// hand the data file packet to the handler
			Message msg = new Message();
			msg.obj = ftpPacket;
			msg.what = 5;
			// sendMessage only queues the packet; run goes on at once without waiting for the
			// Handler.
			handler.sendMessage(msg);
		} catch (UnsupportedEncodingException e) {
			MLog.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Builds a fresh snapshot with the service's current cell id, area code and signal strength,
	 * and replaces the service's test message with it. testObj 1 needs an Integer delay in obj and
	 * 2 to 4 need a Double speed, so passing 0 instead of 0d there throws ClassCastException.
	 * Codes such as -1, 5 and 6 ignore state and obj. In this class state is 0 at a phase start, 1
	 * for each sample and 2 at the end of ping and http.
	 */
	private void notifyTestState(int testObj, int state, Object obj) {
		EPTestMessage testMsg = new EPTestMessage();
		testMsg.setCommId(cmdData.getId());
		testMsg.setCommType(cmdData.getCommType());
		testMsg.setTestMode(cmdData.getTestMode());
		testMsg.setCid(mTestService.getCid());
		testMsg.setLac(mTestService.getLac());
		testMsg.setRssi(mTestService.getRssi());
		testMsg.setMsgTime(System.currentTimeMillis());
		testMsg.setTestObj(testObj);
		switch (testObj) {
		case 1:
			testMsg.setPingState(state);
			testMsg.setPingDelay((Integer) obj);
			break;
		case 2:
			testMsg.setHttpState(state);
			testMsg.setHttpDownSpeed((Double) obj);
			break;
		case 3:
			testMsg.setFtpUpState(state);
			testMsg.setFtpUpSpeed((Double) obj);
			break;
		case 4:
			testMsg.setFtpDownState(state);
			testMsg.setFtpDownSpeed((Double) obj);
			break;
		default:
			break;
		}
		mTestService.setTestMsg(testMsg);
	}

	/**
	 * 上报心跳4
	 */
	private void reportHeart4() {
		// Builds a type 4 heartbeat from the configuration, device data, the averaged throughput
		// NIC rates and the last cell, GPS and switch snapshots, then sends it synchronously. Only
		// a return of 1 hands the reply to the service's parser.
		HeartbeatUdp heartUdp = new HeartbeatUdp();
		heartUdp.setT((short) 0xCC);
		// Whole seconds, used as the serial number and as both the start and the end time.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		HeartbeatTotalDataTagUdp totalInfo = new HeartbeatTotalDataTagUdp();
		totalInfo.setT((short) 0xCD);
		totalInfo.setSerialNumber(currentTime);
		totalInfo.setPhoneType((byte) 2);
		totalInfo.setHeartbeatType((byte) 4);
		totalInfo.setUpSpeed(mNicUpSpeed);
		totalInfo.setDownSpeed(mNicDownSpeed);
		totalInfo.setUserLevel((byte) mConfigsData.getUserLevel());
		totalInfo.setHeartbeatInterval1(mConfigsData.getInterval1());
		totalInfo.setHeartbeatInterval2(mConfigsData.getInterval2());
		totalInfo.setHeartbeatInterval3(mConfigsData.getInterval3());
		totalInfo.setMaxOrdinaryTestNumOneDay((short)mConfigsData.getMaxNormalTestCount());
		totalInfo.setMaxSpecialTestNumOneDay((short)mConfigsData.getMaxSpecialTestCount());
		totalInfo.setSoftwareVersion(mTestService.getAppVersion());
		totalInfo.setSystemVersion(Build.VERSION.SDK);
		totalInfo.setPhoneModel(mTestService.getModel());
		totalInfo.setPhoneBattery((byte) mTestService.getBatteryInfo()
				.getBatteryLevel());
		totalInfo.setIsRepay((byte) 0);
		totalInfo.setHeartbeaStartTime(currentTime);
		totalInfo.setHeartbeaEndTime(currentTime);
		heartUdp.setTotalDataTagUdp(totalInfo);
		heartUdp.setGpsTlv(mGPSTlv);
		heartUdp.setHeartbeatSwitchStatusTag(mTestResultSwitchStatusTag);
		heartUdp.setNbCellInfoList(mNbCellInfoTlv);
		heartUdp.setMainCellInfo(mMainCellInfoTlv);
		ReportHeart4 report = new ReportHeart4(reportModel);
		int re = report.reportHeart4(heartUdp, mTestService.getImei());
		if (re == 1) {
			mTestService.getParserMessage(report.getBytes(), report.getUdp());
		}
	}

	/**
	 * Left-pads number with zeros to exactly len characters: it puts len zeros in front and keeps
	 * the last len characters. Example: (42, 3) gives 00042, then 042. A number with more digits
	 * than len keeps only its low digits, so (12345, 3) gives 345. Pads exist for 3, 8 and 11; any
	 * other len uses three zeros.
	 */
	private String addingZero(int number, int len) {
		String padded = "000";
		switch (len) {
			case 3:
				padded = "000";
				break;
			case 8:
				padded = "00000000";
				break;
			case 11:
				padded = "00000000000";
				break;
		}
		padded = padded + number;
		return padded.substring(padded.length()-len);
	}

	/**
	 * Reads the app test type as a bit mask, http 1, ping 2, throughput 4. Example: 6 sets ping
	 * and throughput. Values outside 1 to 7 set nothing, so only idle sampling, storing and
	 * reporting run.
	 */
	private void putType(int type, int[] array) {
		if (type == 1) {
			array[1] = 1;// http
		} else if (type == 2) {
			array[0] = 1;// ping
		} else if (type == 3) {
			array[0] = 1;// ping
			array[1] = 1;// http
		} else if (type == 4) {
			array[2] = 1;// ftp
		} else if (type == 5) {
			array[1] = 1;// http
			array[2] = 1;// ftp
		} else if (type == 6) {
			array[0] = 1;// ping
			array[2] = 1;// ftp
		} else if (type == 7) {
			array[0] = 1;// ping
			array[1] = 1;// http
			array[2] = 1;// ftp
		}
	}

	/**
	 * flag : 1-上传, 0-下载
	 */
	private List<TestResultUnit> doFtpLoad(int flag) {
		// Measures one direction for ftpTestDuration seconds with the HTTP upload or download
		// worker. After a 3 s pause it records baselines, then once per second it computes
		// device-wide receive and transmit rates from TrafficStats and a rate from the worker's
		// own byte count, each capped at 999999. Each sample becomes an FtpTestData row, a result
		// unit and, for 4G, a KpiResult; a final average row is then added and the worker is
		// stopped.
		FtpInterfaces ftpServer = null;
		// Row type 1 and average type 3 mark download; upload switches them to 2 and 4 and uses
		// KPI code 5 instead of 6.
		int TYPE = 1;
		int TYPE_AVG = 3;
		// upload
		if (flag == 1) {
			ftpServer = new HttpUploadThread(System.getProperty("speed.upload.url",
					"http://203.0.113.75:20010/httpServer/httptest"));
			TYPE = 2;
			TYPE_AVG = 4;
			ftpTestDuration = mConfigsData.getFtpTestUpCount();
		} else {
			ftpServer = new HttpDownThread(System.getProperty("speed.download.url",
					"http://203.0.113.75:20010/httpDownLoad/httpDown"));
			ftpTestDuration = mConfigsData.getFtpTestDownCount();
		}
		// Normal and complaint modes replace the configured duration with 5 s, which gives about
		// five one-second samples.
		if (cmdData.getTestMode() == CmdData.TEST_MODE_NORMAL || cmdData.getTestMode() == CmdData.TEST_MODE_COMPLAINT)
			ftpTestDuration = 5;
		
		List<TestResultUnit> ftpList = new ArrayList<TestResultUnit>();

		try {
			// The pause comes before the baselines, so bytes moved during it are left out of every
			// rate and average.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		long startRxBytes = TrafficStats.getTotalRxBytes();
		long startTxBytes = TrafficStats.getTotalTxBytes();
		long startAppBytes = ftpServer.getAppBytes();
		long currentRxBytes = startRxBytes;
		long currentTxBytes = startTxBytes;
		long currentAppBytes = startAppBytes;
		long start = System.currentTimeMillis();
		long currentTime = start;
		double mMaxAppSpeed = 0;
		double mMinAppSpeed = 0;
		int mTestCount = 0;

		long oldRxBytes = startRxBytes;
		long oldTxBytes = startTxBytes;
		long oldAppBytes = startAppBytes;
		long oldTime = start;

		while (isStart && (currentTime - start) < ftpTestDuration * 1000) {
			mTestCount++;
			FtpTestData info = new FtpTestData();
			info.setId(cmdData.getId());
			info.setType(TYPE);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			currentRxBytes = TrafficStats.getTotalRxBytes();
			currentTxBytes = TrafficStats.getTotalTxBytes();
			currentAppBytes = ftpServer.getAppBytes();
			currentTime = System.currentTimeMillis();
			// Rates are in kbit/s with 1024 bits per kbit, computed in long arithmetic, so the
			// fraction is dropped before the conversion to double. Example: 256000 bytes in 1000
			// ms gives 256000*8*1000/1024 = 2000000, divided by 1000 = 2000.
			double nicDownSpeed = ((currentRxBytes - oldRxBytes) * 8
					* 1000 / 1024) / (currentTime - oldTime);
			double nicUpSpeed = ((currentTxBytes - oldTxBytes) * 8 * 1000 / 1024)
					/ (currentTime - oldTime);
			double appSpeed = ((currentAppBytes - oldAppBytes) * 8 * 1000 / 1024)
					/ (currentTime - oldTime);

			if (nicDownSpeed > 999999.0) {
				nicDownSpeed = 999999.0;
			}
			if (nicUpSpeed > 999999.0) {
				nicUpSpeed = 999999.0;
			}
			if (appSpeed > 999999.0) {
				appSpeed = 999999.0;
			}

			// Interval baselines move forward on each sample, so each rate covers only the last
			// interval.
			oldRxBytes = currentRxBytes;
			oldTxBytes = currentTxBytes;
			oldAppBytes = currentAppBytes;
			oldTime = currentTime;

			info.setNicDownSpeed(nicDownSpeed);
			info.setNicUpSpeed(nicUpSpeed);
			info.setAppSpeed(appSpeed);
			info.setTestTime(currentTime);
			ftpDatas.add(info);

			TestResultApplicationAndNetworkCardTag speedTag = new TestResultApplicationAndNetworkCardTag();
			speedTag.setT((short) 0x013D);
			// Only the tested direction gets the application rate; the other direction is reported
			// as 0.
			if (flag == 1) {
				speedTag.setApplicationUpSpeed(appSpeed);
				speedTag.setApplicationDownSpeed(0);
			} else {
				speedTag.setApplicationDownSpeed(appSpeed);
				speedTag.setApplicationUpSpeed(0);
			}
			speedTag.setNetworkCardDownSpeed(nicDownSpeed);
			speedTag.setNetworkCardUpSpeed(nicUpSpeed);
			// The last argument marks the unit as throughput (3); ping uses 2 and http 1.
			TestResultUnit testResult = MyPhoneUtil.getTestResultUnit(
					mTestService, (int) (currentTime / 1000), speedTag,
					3);
			testResult.setT((short) 0x0133);

			ftpList.add(testResult);
			mGPSTlv = testResult.getGpsTlv();
			// Minimum and maximum application speed are tracked only inside this 4G branch, which
			// is the only place that stores them; the first sample sets both.
			if (cmdData.is4G()) {
				KpiResult mKpiResult = mTestService.getKpiResult(
						flag == 1 ? 5 : 6, mResult.id, mGPSTlv);
				mKpiResult.mbtm = currentTime;
				if (mTestCount == 1) {
					mMinAppSpeed = appSpeed;
					mMaxAppSpeed = appSpeed;
				} else {
					if (mMaxAppSpeed < appSpeed)
						mMaxAppSpeed = appSpeed;
					if (mMinAppSpeed > appSpeed)
						mMinAppSpeed = appSpeed;
				}
				if (flag == 1)
					mKpiResult.fups = appSpeed;
				else
					mKpiResult.fdns = appSpeed;
				mDBHelper.getKpiResultDao().create(mKpiResult);
			}

			mNbCellInfoTlv = testResult.getNbCellInfoList();
			mTestResultSwitchStatusTag = testResult.getSwitchStatusTag();
			mMainCellInfoTlv = testResult.getMainCellInfo();
			// Each sample reports its application speed as state 1, under code 4 for download or 3
			// for upload; after the loop a speed of 0 closes the phase.
			if (TYPE == 1) {
				notifyTestState(4, 1, appSpeed);
			} else if (TYPE == 2) {
				notifyTestState(3, 1, appSpeed);
			}
		}
		
		if (TYPE == 1) {
			notifyTestState(4, 1, 0d);
		} else if (TYPE == 2) {
			notifyTestState(3, 1, 0d);
		}
		
		// The average uses counters from the last sample but a fresh end time, so time after the
		// final sample lowers the average. Without a sample the elapsed time may be 0 ms: it counts
		// as 1 ms, and the averages are 0.
		currentTime = System.currentTimeMillis();
		long elapsed = Math.max(1, currentTime - start);
		double avgNicDownSpeed = ((currentRxBytes - startRxBytes) * 8
				* 1000 / 1024) / elapsed;
		double avgNicUpSpeed = ((currentTxBytes - startTxBytes) * 8
				* 1000 / 1024) / elapsed;
		double avgAppSpeed = ((currentAppBytes - startAppBytes) * 8
				* 1000 / 1024) / elapsed;

		if (avgNicDownSpeed > 999999.0) {
			avgNicDownSpeed = 999999.0;
		}
		if (avgNicUpSpeed > 999999.0) {
			avgNicUpSpeed = 999999.0;
		}
		if (avgAppSpeed > 999999.0) {
			avgAppSpeed = 999999.0;
		}
		// 心跳4 上报本次测试的网卡平均速率
		if (flag == 1) {
			mNicUpSpeed = avgNicUpSpeed;
		} else {
			mNicDownSpeed = avgNicDownSpeed;
		}
		if (cmdData.is4G()) {
			if (flag == 1) {
				mResult.fuavp = avgAppSpeed;
				mResult.fumip = mMinAppSpeed;
				mResult.fumxp = mMaxAppSpeed;
			} else {
				mResult.fdavp = avgAppSpeed;
				mResult.fdmip = mMinAppSpeed;
				mResult.fdmxp = mMaxAppSpeed;
			}
			mDBHelper.getResultDao().update(mResult);
		}

		// The average row is stamped with the end time and appended after the per-second rows of
		// the same direction.
		FtpTestData info = new FtpTestData();
		info.setId(cmdData.getId());
		info.setType(TYPE_AVG);
		info.setNicDownSpeed(avgNicDownSpeed);
		info.setNicUpSpeed(avgNicUpSpeed);
		info.setAppSpeed(avgAppSpeed);
		info.setTestTime(currentTime);
		ftpDatas.add(info);
		ftpServer.doStop();
		return ftpList;
	}

	// cache ftp test data then insert to db
	private List<FtpTestData> ftpDatas = new ArrayList<FtpTestData>();

	// cache http test data
	private List<HttpTestData> httpDatas = new ArrayList<HttpTestData>();

	// cache http test data then insert to db
	private void doHttpTest() {
		// Sends httpTestTimes GET requests one after another to the command's target, with no
		// pause and no time limit. Each returned HttpTestData is numbered from 0, buffered, turned
		// into a result unit of kind 1 and reported as state 1 with its download speed. The phase
		// ends with state 2, a type 2 signal row and the unit list stored in the container.
		List<TestResultUnit> httpList = new ArrayList<TestResultUnit>();

		HttpServer2 httpServer = new HttpServer2(cmdData.getHttpTar());

		long startTime = System.currentTimeMillis();

		// i grows at the end of the body; stopping the run leaves fewer than httpTestTimes rows.
		for (int i = 0; isStart && i < httpTestTimes;) {

			HttpTestData info = httpServer.doHttp4Get();
			info.setId(cmdData.getId());
			info.setNum(i);
			info.setTimes(httpTestTimes);

			httpDatas.add(info);
			long currentTime = System.currentTimeMillis();
			TestResultApplicationAndNetworkCardTag speedTag = new TestResultApplicationAndNetworkCardTag();
			speedTag.setT((short) 0x013D);
			speedTag.setApplicationDownSpeed(info.getDownSpeed());
			speedTag.setApplicationUpSpeed(0);
			speedTag.setNetworkCardDownSpeed(info.getNicDownSpeed());
			speedTag.setNetworkCardUpSpeed(info.getNicUpSpeed());
			TestResultUnit testResult = MyPhoneUtil.getTestResultUnit(
					mTestService, (int) (currentTime / 1000), speedTag,
					1);
			testResult.setT((short) 0x0139);
			httpList.add(testResult);
			mNbCellInfoTlv = testResult.getNbCellInfoList();
			mGPSTlv = testResult.getGpsTlv();
			mTestResultSwitchStatusTag = testResult.getSwitchStatusTag();
			mMainCellInfoTlv = testResult.getMainCellInfo();
			i++;
			notifyTestState(2, 1, info.getDownSpeed());
		}
		notifyTestState(2, 2, 0d);
		getCurrentSignalData(2, startTime);
		testResultFtp.setHttpList(httpList);
	}

	// 空闲采样:开启定位并采集信号与网卡速率,返回空闲期间的平均收发速率
	private double[] openGpsAndCollectionRssi() {

		// Location is on for the whole window and for the type 0 signal row, and is stopped
		// afterwards; a failure to stop is only logged. Each one-second sample records serving and
		// neighbour cells, GPS, switch status and NIC rates, with application rates set to 0. For
		// 4G each sample also writes a type 1 KpiResult.
		mTestService.startLocClient();
		notifyTestState(6, 0, 0);

		// 空闲测试结果
		List<IdleInfoFtp> idleList = new ArrayList<IdleInfoFtp>();

		IdleInfoFtp info;

		double[] currentNetSpeed = new double[2];

		long startTime = System.currentTimeMillis();
		long currentTime = startTime;

		long startTxBytes = TrafficStats.getTotalTxBytes();
		long startRxBytes = TrafficStats.getTotalRxBytes();
		long oldTxBytes = startTxBytes;
		long oldRxBytes = startRxBytes;
		long oldTime = startTime;

		// Ends once the clock passes the start plus readyDuration seconds; with 0 the loop never
		// runs and the idle list stays empty.
		while (isStart && currentTime < startTime + readyDuration * 1000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			currentTime = System.currentTimeMillis();

			info = new IdleInfoFtp();
			info.setT((short) 0x0130);
			info.setMainCellInfo(MyPhoneUtil.getMainCellTlv(mTestService));
			info.setGspTlv(MyPhoneUtil.getGpsTlv(mTestService.getLocation()));
			TestResultSwitchStatusTag switchStatus = MyPhoneUtil
					.getTestResultSwitchStatusTag(mTestService,
							0);
			switchStatus.setPhoneTime((int) (currentTime / 1000));
			info.setSwitchStatusTag(switchStatus);

			TestResultApplicationAndNetworkCardTag speedTag = new TestResultApplicationAndNetworkCardTag();
			speedTag.setT((short) 0x013D);
			speedTag.setApplicationDownSpeed(0);
			speedTag.setApplicationUpSpeed(0);
			// Here the division by the interval comes before the division by 1024, but the unit is
			// still kbit/s. Example: 51200 bytes in 1000 ms gives 409600, then 400.
			double networkCardUpSpeed = ((TrafficStats.getTotalTxBytes() - oldTxBytes) * 8
					* 1000 / (currentTime - oldTime)) / 1024;
			oldTxBytes = TrafficStats.getTotalTxBytes();
			double networkCardDownSpeed = ((TrafficStats.getTotalRxBytes() - oldRxBytes) * 8
					* 1000 / (currentTime - oldTime)) / 1024;
			if (networkCardUpSpeed > 999999.0) {
				networkCardUpSpeed = 999999.0;
			}
			if (networkCardDownSpeed > 999999.0) {
				networkCardDownSpeed = 999999.0;
			}
			oldRxBytes = TrafficStats.getTotalRxBytes();
			oldTime = currentTime;
			speedTag.setNetworkCardUpSpeed(networkCardUpSpeed);
			speedTag.setNetworkCardDownSpeed(networkCardDownSpeed);
			info.setApplicationAndNetworkCardTag(speedTag);

			info.setNbCellInfoList(MyPhoneUtil.getNebCellTlv(mTestService
					.getNeighboringCellInfo()));
			mNbCellInfoTlv = info.getNbCellInfoList();
			mGPSTlv = info.getGspTlv();
			mTestResultSwitchStatusTag = info.getSwitchStatusTag();
			mMainCellInfoTlv = info.getMainCellInfo();
			idleList.add(info);
			if (cmdData.is4G()) {
				KpiResult mKpiResult = mTestService.getKpiResult(1, mResult.id,
						mGPSTlv);
				mKpiResult.mbtm = currentTime;
				mDBHelper.getKpiResultDao().create(mKpiResult);
			}
		}

		long endTxBytes = TrafficStats.getTotalTxBytes();
		long endRxBytes = TrafficStats.getTotalRxBytes();
		long endTime = System.currentTimeMillis();
		// Index 0 is transmit and index 1 is receive, both in bytes per millisecond over the whole
		// idle window (at least 1 ms, as a window without a sample may last 0 ms). run() compares
		// them against 1600 for command type 2.
		long idleTime = Math.max(1, endTime - startTime);
		currentNetSpeed[0] = (endTxBytes - startTxBytes)
				/ idleTime;
		currentNetSpeed[1] = (endRxBytes - startRxBytes)
				/ idleTime;
		getCurrentSignalData(0, startTime);
		testResultFtp.setIdleList(idleList);
		try {
			mTestService.stopLocClient();
		} catch (Exception e) {
			MLog.e(TAG, e.toString(), e);
		}
		return currentNetSpeed;
	}

	// cache ping test data then insert to db
	private List<PingTestData> pingDatas = new ArrayList<PingTestData>();

	/**
	 * Pings one after another with no pause, until pingTestTimes plus the discarded warm-up count
	 * have been sent or pingTimeout seconds have passed since the start. Warm-up pings still
	 * update NIC baselines, snapshots and progress, but only the later pings are stored, listed
	 * and counted. For 4G it writes one type 2 KpiResult per kept ping, then the minimum, maximum,
	 * average delay and loss into the result.
	 */
	private void doPingTest() {

		List<TestResultUnit> pingList = new ArrayList<TestResultUnit>();

		PingTestData info;

		PingServer2 pingServer = new PingServer2(cmdData.getPingTar());

		long currentTime = System.currentTimeMillis();
		long startTime = currentTime;

		int i = 0;

		long oldTxBytes = TrafficStats.getTotalTxBytes();
		long oldRxBytes = TrafficStats.getTotalRxBytes();
		long oldTime = startTime;
		
		// KPI
		int mLostCount = 0;
		int mTestCount = 0;
		int mPing = 0;
		int mMaxPing = 0;
		int mMinPing = 0;

		// Example: 10 tests with 3 discarded allow 13 pings numbered -3 to 9, of which 0 to 9 are
		// kept, unless the timeout comes first.
		while (isStart && i < pingTestTimes + pingThrowTiems && currentTime < startTime + pingTimeout * 1000) {
			info = pingServer.doPing();
			info.setId(cmdData.getId());
			info.setPingTimes(pingTestTimes);
			// Numbering subtracts the discarded count, so the first kept ping is number 0.
			info.setNum(i - pingThrowTiems);

			currentTime = System.currentTimeMillis();
			double networkCardUpSpeed = ((TrafficStats.getTotalTxBytes() - oldTxBytes)
					* 8 * 1000 / (currentTime - oldTime)) / 1024;
			oldTxBytes = TrafficStats.getTotalTxBytes();
			double networkCardDownSpeed = ((TrafficStats.getTotalRxBytes() - oldRxBytes)
					* 8 * 1000 / (currentTime - oldTime)) / 1024;
			if (networkCardUpSpeed > 999999.0) {
				networkCardUpSpeed = 999999.0;
			}
			if (networkCardDownSpeed > 999999.0) {
				networkCardDownSpeed = 999999.0;
			}
			oldRxBytes = TrafficStats.getTotalRxBytes();
			oldTime = currentTime;

			TestResultApplicationAndNetworkCardTag speedTag = new TestResultApplicationAndNetworkCardTag();
			speedTag.setT((short) 0x013D);
			speedTag.setApplicationDownSpeed(0);
			speedTag.setApplicationUpSpeed(0);
			speedTag.setNetworkCardDownSpeed(networkCardDownSpeed);
			speedTag.setNetworkCardUpSpeed(networkCardUpSpeed);
			TestResultUnit testResult = MyPhoneUtil.getTestResultUnit(
					mTestService, (int) (currentTime / 1000), speedTag,
					2);
			testResult.setT((short) 0x0136);
			mGPSTlv = testResult.getGpsTlv();
			// 忽略前pingThrowTiems次测试结果
			if (i >= pingThrowTiems) {
				mTestCount++;
				pingDatas.add(info);
				pingList.add(testResult);
				// The first kept ping sets both minimum and maximum, even when its delay is
				// negative.
				if (mTestCount == 1) {
					mMinPing = info.getDelay();
					mMaxPing = info.getDelay();
				}else {
					if (mMinPing > info.getDelay()) 
						mMinPing = info.getDelay();
					if (mMaxPing < info.getDelay())
						mMaxPing = info.getDelay();
				}
				// Only positive delays add to the sum, but the average divides by every kept ping,
				// so a loss lowers it. Example: delays 40, 60 and -1 give 100 / 3 = 33 after
				// integer division.
				if (info.getDelay() > 0)
					mPing += info.getDelay();
				if (cmdData.is4G()) {
					KpiResult mKpiResult = mTestService.getKpiResult(2,
							mResult.id, mGPSTlv);
					mKpiResult.mbtm = info.getTestTime();
					// A negative delay is stored as KpiResult.DEFAULT_VALUE, and the ping counts
					// as lost only when that stored value is itself negative.
					mKpiResult.pd = info.getDelay() < 0 ? KpiResult.DEFAULT_VALUE : info
							.getDelay();
					if (mKpiResult.pd < 0)
						mLostCount++;
					mDBHelper.getKpiResultDao().create(mKpiResult);
				}
				MLog.d(TAG, "INSERT_PING_TABLE");
			}
			i++;
			mNbCellInfoTlv = testResult.getNbCellInfoList();
			mTestResultSwitchStatusTag = testResult.getSwitchStatusTag();
			mMainCellInfoTlv = testResult.getMainCellInfo();
			notifyTestState(1, 1, info.getDelay());
			currentTime = System.currentTimeMillis();
		}
		if (cmdData.is4G()) {
			// Loss is a percentage of kept pings, and 0 when no ping was kept. Example: 2 lost out
			// of 10 gives 20.0.
			mResult.plost = mTestCount==0 ? 0 : ((float)mLostCount/mTestCount)*100;
			mResult.pmid = mMinPing;
			mResult.pmxd = mMaxPing;
			mResult.pavd = mTestCount==0 ? 0 : mPing/mTestCount;
			mDBHelper.getResultDao().update(mResult);
		}
		notifyTestState(1, 2, 0);
		
		getCurrentSignalData(1, startTime);
		MLog.d(TAG, "doPingTest OVER");
		testResultFtp.setPingList(pingList);
	}

	/**
	 * Records the service's current area code, cell id and signal strength, plus the coordinates,
	 * accuracy radius, speed and altitude when a location exists. The row covers startTime to now,
	 * is stored under its type and is returned. The correctness flag is always 1.
	 */
	private SignalData getCurrentSignalData(int type, long startTime) {
		SignalData info = new SignalData();
		info.setDataType(type);
		info.setId(cmdData.getId());
		info.setLac(mTestService.getLac());
		info.setCid(mTestService.getCid());
		info.setRssi(mTestService.getRssi());
		info.setStartTime(startTime);
		info.setEndTime(System.currentTimeMillis());
		BDLocation location = mTestService.getLocation();
		info.setIsCorrect(1);
		if (location != null) {
			info.setLongitude(location.getLongitude());
			info.setLatitude(location.getLatitude());
			info.setAccuracy(location.getRadius());
			info.setSpeed(location.getSpeed());
			info.setAltitude(location.getAltitude());
		}
		signalDatas.append(type, info);
		return info;
	}

	/**
	 * Must be set before run reaches createDataFile, which posts the data-file packet to it as
	 * message 5.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Passing false stops each sampling loop after its current sample; run still does its cleanup
	 * and releases the wake lock.
	 */
	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

}
