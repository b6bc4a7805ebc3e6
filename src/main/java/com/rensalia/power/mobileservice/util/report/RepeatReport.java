/*
 * Resends to the CMS server the test results, heartbeat records and FTP files that earlier
 * attempts left unreported, then deletes database rows older than three days. run holds the heart
 * service's wake lock and, when the auto-test property is 1, calls reportUnreportData, which loads
 * the report model and configs into fields that every upload step reads. The test and heartbeat
 * paths read pending rows, collect each row's child rows into SparseArrays keyed by its position
 * in the pending list, send each record one at a time, and mark as reported those whose send
 * returned 1. The 4G path instead sends each pending Result asynchronously and updates rows inside
 * the reply callback. Cleanup then deletes child rows before their parent rows in both databases.
 */
package com.rensalia.power.mobileservice.util.report;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.rensalia.power.mobileservice.config.NetProperties;
import com.rensalia.power.mobileservice.db.HeartDBHelper;
import com.rensalia.power.mobileservice.db.TestDBHelper;
import com.rensalia.power.mobileservice.db.pojos.CellData;
import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.ConfigsData;
import com.rensalia.power.mobileservice.db.pojos.FtpTestData;
import com.rensalia.power.mobileservice.db.pojos.HeartData;
import com.rensalia.power.mobileservice.db.pojos.HttpTestData;
import com.rensalia.power.mobileservice.db.pojos.KpiResult;
import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.db.pojos.Packet;
import com.rensalia.power.mobileservice.db.pojos.PingTestData;
import com.rensalia.power.mobileservice.db.pojos.Result;
import com.rensalia.power.mobileservice.db.pojos.SignalData;
import com.rensalia.power.mobileservice.db.util.DBUtil;
import com.rensalia.power.mobileservice.log.MLog;
import com.rensalia.power.mobileservice.net.AbstractHandlerCallBack;
import com.rensalia.power.mobileservice.net.SocketHandler;
import com.rensalia.power.mobileservice.net.task.AsyncTask;
import com.rensalia.power.mobileservice.service.impl.HeartService;
import com.rensalia.power.mobileservice.util.DataProperties;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Runnable, so the whole resend-and-purge pass can run on a worker thread; the HeartService given
 * to the constructor supplies both the context and the wake lock.
 */
public class RepeatReport implements Runnable {
	
	private static final String TAG = "RepeatReport";
	
	private Context mContext;
	private TestDBHelper mDBHelper;
	private int mCmsPort;
	private String mCmsIp;
	/**
	 * CMS address used only by the 4G resend; the constructor builds it once from NetProperties.
	 */
	private SocketHandler.SocketHandlerConfig mSocketConfig;
	private String imei;
	/**
	 * Set by reportUnreportData on each run; the file, test and heart uploads read its IP or pass
	 * it on, so they must run after that assignment.
	 */
	private ModelData dateReportModel;
	/**
	 * Also set by reportUnreportData; supplies the FTP user and password for the file upload.
	 */
	private ConfigsData configsData;
	private HeartService mHeartService;
	public RepeatReport(HeartService heartService,String imei){
		this.imei=imei;
		this.mHeartService=heartService;
		this.mContext =heartService.getApplicationContext();
		mDBHelper=TestDBHelper.getHelper(mContext);
		NetProperties mNetProperties=NetProperties.getInstance(mContext);
	    // Port falls back to 9988 when the property is absent.
	    mSocketConfig=new SocketHandler.SocketHandlerConfig(mNetProperties.getStringProperty("sc.cms.ip"),mNetProperties.getIntProperty("sc.cms.port", 9988));
	}

	@Override
	public void run() {
		MLog.writeFileToSD2(TAG, "补报数据");
		MLog.d(TAG, "补报数据");
		// The wake lock spans both the resend and the purge, so the device stays awake until old
		// rows are deleted; it is released even when either of them throws.
		mHeartService.acquireWakeLock();
		try {
			// A missing property counts as 1, so resending is on unless explicitly turned off;
			// history deletion below runs either way.
			int enableAuto=DataProperties.getIntProperty("enable.auto.test", 1);
			if (enableAuto==1) {
				reportUnreportData();
			}
			MLog.writeFileToSD2(TAG, "补报数据结束");
			deleteHistoryData();
		} finally {
			mHeartService.releaseWakeLock();
		}
	}

	/**
	 * Leaves all four uploads undone when either the report model or the configs row is missing.
	 */
	private void reportUnreportData() {

		dateReportModel=DBUtil.getModelData(mContext,ModelData.TYPE_REPORT);
		configsData=DBUtil.getConfigsData(mContext);
		if (dateReportModel==null||configsData==null) {
			return;
		}
		// Runs the steps in sequence on this thread; only the 4G step hands its sends to an
		// executor and returns before they finish.
		reportUnreportFile();
		reportUnreportTest();//udp 测试
		reportUnreportHeart();//udp
	
			reportUnreportTest4g();
	}



	/**
	 * Any exception while querying or building packets ends the loop silently, so the remaining
	 * Results wait for the next run.
	 */
	private void reportUnreportTest4g() {
		try {
		MLog.d(TAG, "补报4g测试结果");
		List<Result> mListResult=mDBHelper.getResultDao().queryBuilder().where().eq("state",1).query();//1未上报2已上报
		for(Result result:mListResult){
			List<KpiResult> mKpiResult=mDBHelper.getKpiResultDao().queryBuilder().where().eq("resultId", result.id).query();
			result.listKpiResult=mKpiResult;
			Packet mPacket=new Packet();
			mPacket.enType=2;
			mPacket.flag=Packet.FLAG_REPORT_DATA;
			result.secr=1;
			// The KPI rows attached just above become part of the JSON body.
			mPacket.body=result.toJsonObject().toString().getBytes();
			// The loop does not wait for replies; each callback later updates its own captured
			// Result, so rows are marked only when the server answers.
			new SocketHandler<JSONObject>(mPacket,JSONObject.class,mSocketConfig,new AbstractHandlerCallBack<JSONObject>(){
				@Override
				public void onSuccess(final JSONObject t) {
					super.onSuccess(t);
					MLog.d(TAG, "补报4g结果:"+t);
					try {
						// Only a reply whose success field is 1 marks the Result and its command
						// as reported; any other reply leaves them pending for the next run.
						if(t.getInt("success")==1){
							result.state=2;//1未上报 2 已上报
							mDBHelper.getResultDao().update(result);
							// The command row is looked up through the Result's cmdId and moved to
							// STATE_RP_FINISH along with it.
							CmdData mCmdData=mDBHelper.getCmdRuntimeDao().queryForId(result.cmdId);
							mCmdData.setState(CmdData.STATE_RP_FINISH);//1未上报 2 已上报
							mDBHelper.getCmdRuntimeDao().update(mCmdData);
						}
					}catch(Exception e){
						MLog.e(TAG, "补报4g"+e);
					}
				}
			}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		}
		}catch(Exception e){
			
		}
		
	}

	
	/**
	 * Skips the upload when the IP, user or password is null.
	 */
	private void reportUnreportFile() {
		String ip=dateReportModel.getIp();
		String username=configsData.getCmsFtpUser();
		String passwd=configsData.getCmsFtpPwd();
		if (ip==null||username==null||passwd==null) {
			return;
		}
		File heartFile = new File(Environment.getExternalStorageDirectory(), "mobileservice/ftp/");
		// listFiles returns null when the directory is missing, which the check below treats like
		// an empty folder.
		File[] files=heartFile.listFiles();
		MLog.d(TAG, "补报过程数据：ip="+ip+",username="+username+",passwd=******");
		if(files==null||files.length<=0)
			return;
		MLog.d(TAG, "files.length="+files.length);
		ReportFile reportFile=new ReportFile(ip,NetProperties.getInstance(mContext).getIntProperty("report.ftp.port", 13021),username,passwd);
		// One slot per file; ftpUpload records each file's outcome here, index-aligned with files.
		int[] state= new int[files.length];
		int result = reportFile.ftpUpload(files,imei,state);
		// Even on overall success, only files whose own slot is 1 are deleted, so failed ones are
		// retried next run.
		if(result==1){//成功
	    deleteReportFile(files,state);}
	}

	/**
	 * Logs every attempted file but deletes only those marked 1 in state.
	 */
	private void deleteReportFile(File[] files, int[] state) {
		for (int i = 0; i < state.length; i++) {
			MLog.writeFileToSD2(TAG, "RepeatReport: file,FTP--->>" + files[i].getName());
			if(state[i]==1){
			files[i].delete();
			}
		}
		
	}

	/**
	 * A null list, meaning the query failed, is handled the same as no pending commands.
	 */
	private void reportUnreportTest() {
		List<CmdData> unreportDatas=getUnreportTestData();
		if (unreportDatas==null||unreportDatas.size() == 0) {
			return;
		}
		
		// Each map is keyed by the command's index in unreportDatas, which is how repeatTestData
		// pairs them with the right command.
		SparseArray<SparseArray<SignalData>> signalArrays=getTestSignals(unreportDatas);
		SparseArray<List<PingTestData>> pingArrays=getTestPing(unreportDatas);
		SparseArray<List<HttpTestData>> httpArray=getTestHttp(unreportDatas);
		SparseArray<List<FtpTestData>> ftpArray=getTestFtp(unreportDatas);
		
		int[] success =repeatTestData(unreportDatas, signalArrays, pingArrays, httpArray, ftpArray);
		
		updataTestData(unreportDatas, success);
	}

	/**
	 * Returns one code per command in list order; updataTestData treats 1 as sent.
	 */
	private int[] repeatTestData(List<CmdData> cmdDatas,
			SparseArray<SparseArray<SignalData>> signalArrays,
			SparseArray<List<PingTestData>> pingArrays,
			SparseArray<List<HttpTestData>> httpArray,
			SparseArray<List<FtpTestData>> ftpArray) {
		int[] result =new int[cmdDatas.size()];
		ReportTest2 reportTest = new ReportTest2(imei, dateReportModel);
		for (int i=0;i<cmdDatas.size();i++) {
			// SparseArray.get returns null for an index with no entry, so a command without signal
			// rows is reported with a null signal map.
			result[i]=reportTest.report(cmdDatas.get(i), signalArrays.get(i), pingArrays.get(i),httpArray.get(i), ftpArray.get(i));
		}
		return result;
	}

	private SparseArray<List<FtpTestData>> getTestFtp(List<CmdData> list) {
		 TestDBHelper helper = null;
		 SparseArray<List<FtpTestData>> result =new SparseArray<List<FtpTestData>>();
		 try {
		 helper = TestDBHelper.getHelper(mContext);
		 RuntimeExceptionDao<FtpTestData,Integer> ftpDao = helper.getFtpRuntimeDao();
		 
		 for(int i=0;i<list.size();i++){
			 // Child test rows are matched by sharing the command's id, so each command gets the
			 // list of rows with that id.
			 List<FtpTestData> ftpDatas = ftpDao.queryForEq("id",list.get(i).getId());
			 result.append(i, ftpDatas);
		 }
		 
		 } catch (Exception e) {
		 MLog.e(TAG,e.toString(), e);
		 MLog.writeFileToSD2(TAG, e.toString());
		 }
		 if(helper!=null)
			 helper.close();
		 return result;
	}

	private SparseArray<List<HttpTestData>> getTestHttp(List<CmdData> list) {
		 TestDBHelper helper = null;
		 SparseArray<List<HttpTestData>> result =new SparseArray<List<HttpTestData>>();
		 try {
		 helper = TestDBHelper.getHelper(mContext); 
		 RuntimeExceptionDao<HttpTestData,Integer> httpDao = helper.getHttpRuntimeDao();
		
		 for (int i=0;i<list.size();i++) {
			 List<HttpTestData> httpDatas = httpDao.queryForEq("id",list.get(i).getId());
			 result.append(i, httpDatas);
		}
		 
		 } catch (Exception e) {
		 MLog.e(TAG,e.toString(), e);
		 MLog.writeFileToSD2(TAG, e.toString());
		 }
		 if(helper!=null)
			 helper.close();
		 return result;
	}

	private SparseArray<List<PingTestData>> getTestPing(List<CmdData> list) {
		 TestDBHelper helper = null;
		 SparseArray<List<PingTestData>> result =new SparseArray<List<PingTestData>>();
		 try {
		 helper = TestDBHelper.getHelper(mContext); 
		 RuntimeExceptionDao<PingTestData,Integer> pingDao = helper.getPingRuntimeDao();
		 for (int i = 0; i < list.size(); i++) {
			 List<PingTestData> pingDatas = pingDao.queryForEq("id",list.get(i).getId());
			 result.append(i, pingDatas);
		}
		 
		 } catch (Exception e) {
		 MLog.e(TAG,e.toString(), e);
		 MLog.writeFileToSD2(TAG, e.toString());
		 }
		 if(helper!=null)
			 helper.close();
		 return result;
	}

	/**
	 * Builds, per command index, a map of its signal rows keyed by data type; commands with no
	 * signal rows get no entry at all.
	 */
	private SparseArray<SparseArray<SignalData>> getTestSignals(List<CmdData> list) {
		 TestDBHelper helper = null;
		 SparseArray<SparseArray<SignalData>> result =new SparseArray<SparseArray<SignalData>>();
		 try {
		 helper = TestDBHelper.getHelper(mContext);
		 RuntimeExceptionDao<SignalData,Integer> signalDao = helper.getSignalRuntimeDao();
		 for (int i = 0; i < list.size(); i++) {
			 List<SignalData> signalList=signalDao.queryForEq("id",list.get(i).getId());
			 SparseArray<SignalData> signalDatas=new SparseArray<SignalData>();
			 if(signalList!=null&&signalList.size()>0){
				 for (SignalData data : signalList) {
					 // If two rows share a data type, append falls back to put and the later row
					 // replaces the earlier one.
					 signalDatas.append(data.getDataType(), data);
				}
				 result.append(i, signalDatas);
			 }
		 }
		} catch (Exception e) {
		 MLog.e(TAG,e.toString(), e);
		 MLog.writeFileToSD2(TAG, e.toString());
		 }
		 if(helper!=null)
			 helper.close();
		 return result;
	}

	/**
	 * Returns null rather than an empty list when the query throws; the caller checks for that.
	 */
	private List<CmdData> getUnreportTestData() {
		 TestDBHelper helper = null;
		 List<CmdData> result = null;
		 try {
		 helper = TestDBHelper.getHelper(mContext);
		 RuntimeExceptionDao<CmdData,Integer> cmdDao = helper.getCmdRuntimeDao();
		 result =cmdDao.queryForEq("state", CmdData.STATE_TEST_END);
		 } catch (Exception e) {
			 MLog.e(TAG,e.toString(), e);
			 MLog.writeFileToSD2(TAG, e.toString());
		 }
			if (helper != null)
				helper.close();
			return result; 
	}

	private void updataTestData(List<CmdData> cmdDatas,int[] success) {
		 TestDBHelper helper = null;
		 try {
		 helper = TestDBHelper.getHelper(mContext);
		 RuntimeExceptionDao<CmdData,Integer> cmdDao = helper.getCmdRuntimeDao();
		 for (int i = 0; i < cmdDatas.size(); i++) {
			 // success is index-aligned with cmdDatas, as produced by repeatTestData.
			 if(success[i]==1){
				 CmdData cmdData=cmdDatas.get(i);
				 cmdData.setState(CmdData.STATE_RP_FINISH);
				 cmdDao.update(cmdData);
				 MLog.writeFileToSD2(TAG, "RepeatReport: test,UDP--->>" + cmdData.getId()+"\t\n");
			 }
		}
		 } catch (Exception e) {
		 MLog.e(TAG,e.toString(), e);
		 MLog.writeFileToSD2(TAG, e.toString());
		 }
		 if(helper!=null)
			 helper.close();
	}

	/**
	 * Same read, send and mark sequence as the test path, using the heartbeat database.
	 */
	private void reportUnreportHeart() {
		List<HeartData> unreportDatas=getUnreportHeartData();
		if (unreportDatas==null||unreportDatas.size() == 0) {
			return;
		}
		SparseArray<List<CellData>> cellDatas=getHeartCellData(unreportDatas);
		int[] success=reportHeartData(unreportDatas,cellDatas);
		updateHeartDate(unreportDatas, success);
	}

	
	private int[] reportHeartData(List<HeartData> list,SparseArray<List<CellData>> arrays) {
		ReportHeart reportHeart = new ReportHeart(imei, dateReportModel);
		int[] result = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// getHeartCellData appends keys 0,1,2… in order, so valueAt(i) is the cell list of the
			// i-th heart record.
			result[i] = reportHeart.report(list.get(i), arrays.valueAt(i));
		}
		return result;
	}

	private SparseArray<List<CellData>> getHeartCellData(List<HeartData> list) {
		HeartDBHelper helper = null;
		 SparseArray<List<CellData>> result =new SparseArray<List<CellData>>();
		 try {
		 helper = HeartDBHelper.getHelper(mContext); 
		 RuntimeExceptionDao<CellData,Integer> cellDao = helper.getCellRuntimeDao();
		 for (int i = 0; i < list.size(); i++) {
			 // Cell rows share their heart record's id.
			 List<CellData> listCellInfos =cellDao.queryForEq("id", list.get(i).getId());
			 result.append(i, listCellInfos );
		}
		 } catch (Exception e) {
		 MLog.e(TAG,e.toString(), e);
		 MLog.writeFileToSD2(TAG, e.toString());
		 }
		 if(helper!=null)
			 helper.close();
		 return result;
	}

	private List<HeartData> getUnreportHeartData() {
		HeartDBHelper helper = null;
		List<HeartData> result = null;
		try {
			helper = HeartDBHelper.getHelper(mContext);
			RuntimeExceptionDao<HeartData, Integer> heartDao = helper.getHeartRuntimeDao();
			result = heartDao.queryForEq("state", 0);//0未上报 1表示已上报
		} catch (Exception e) {
			MLog.e(TAG, e.toString(), e);
			MLog.writeFileToSD2(TAG, e.toString());
		}
		if (helper != null)
			helper.close();
		return result;

	}



	/**
	 * Marks sent heart records as state 1 so getUnreportHeartData no longer returns them.
	 */
	private void updateHeartDate(List<HeartData> heartDatas, int[] success) {
		HeartDBHelper helper = null;
		try {
			helper = HeartDBHelper.getHelper(mContext);
			RuntimeExceptionDao<HeartData, Integer> heartDao = helper.getHeartRuntimeDao();
			for (int i = 0; i < heartDatas.size(); i++) {
				if (success[i] == 1) {
					HeartData heartData = heartDatas.get(i);
					heartData.setState(1);
					heartDao.update(heartData);
					MLog.writeFileToSD2(TAG, "RepeatReport: heart,UDP--->>"+ heartData.getId());
				}
			}
		} catch (Exception e) {
			MLog.e(TAG, e.toString(), e);
			MLog.writeFileToSD2(TAG, e.toString());
		}
		if (helper != null)
			helper.close();
	}


	/**
	 * Both databases use the same cutoff, computed once.
	 */
	private void deleteHistoryData() {
		MLog.d(TAG, "deleteHistoryData");
		MLog.writeFileToSD2(TAG, "deleteHistoryData");
		long expire = computeExpire();
		deleteTestDB(expire);
		deleteHeartDB(expire);
		MLog.writeFileToSD2(TAG, "deleteHistoryData over");
	}
	
	/**
	 * Returns now minus three calendar days in milliseconds; e.g. now = 1,700,000,000,000 ms gives
	 * 1,699,740,800,000 ms.
	 */
	private long computeExpire() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int duration = 3;
		calendar.add(Calendar.DAY_OF_MONTH, -duration);
		return calendar.getTimeInMillis();
	}
	
	private void deleteTestDB(long expire) {
		TestDBHelper helper = TestDBHelper.getHelper(mContext);
		try {
			RuntimeExceptionDao<CmdData, Integer> cmdDao = helper
					.getCmdRuntimeDao();
			RuntimeExceptionDao<PingTestData, Integer> pingDao = helper
					.getPingRuntimeDao();
			RuntimeExceptionDao<HttpTestData, Integer> httpDao = helper
					.getHttpRuntimeDao();
			RuntimeExceptionDao<FtpTestData, Integer> ftpDao = helper
					.getFtpRuntimeDao();
			RuntimeExceptionDao<SignalData, Integer> signalDao = helper
					.getSignalRuntimeDao();
			// The cutoff is converted to whole seconds, since commCreatTime is compared in
			// seconds; e.g. 1,699,740,800,000 ms becomes 1,699,740,800, which still fits in an
			// int.
			String pingSql = "delete from pingtestdata where id in (select id from cmddata where commCreatTime<"
					+ (int) (expire / 1000) + ")";
			String httpSql = "delete from httptestdata where id in (select id from cmddata where commCreatTime<"
					+ (int) (expire / 1000) + ")";
			String ftpSql = "delete from ftptestdata where id in (select id from cmddata where commCreatTime<"
					+ (int) (expire / 1000) + ")";
			String signalSql = "delete from signaldata where id in (select id from cmddata where commCreatTime<"
					+ (int) (expire / 1000) + ")";
			String cmdSql = "delete from cmddata where commCreatTime<"
					+ (int) (expire / 1000);
			// Child tables are purged first because their subqueries pick ids from cmddata;
			// deleting cmddata first would leave those child rows unmatched and never removed.
			pingDao.executeRaw(pingSql);
			httpDao.executeRaw(httpSql);
			ftpDao.executeRaw(ftpSql);
			signalDao.executeRaw(signalSql);
			cmdDao.executeRaw(cmdSql);
		} catch (Exception e) {
			MLog.e(TAG, e.toString(), e);
			MLog.writeFileToSD2(TAG, e.toString());
		}
		if (helper != null)
			helper.close();
	}
	
	/**
	 * Applies the same seconds cutoff to heartdata.startTime.
	 */
	private void deleteHeartDB(long expire) {
		HeartDBHelper helper = null;
		try {
			helper = HeartDBHelper.getHelper(mContext);
			RuntimeExceptionDao<HeartData, Integer> dao = helper.getHeartRuntimeDao();
			RuntimeExceptionDao<CellData, Integer> cellDao = helper.getCellRuntimeDao();
			String cellSql = "delete from celldata where id in(select id from heartdata where startTime <"
					+ (int) (expire / 1000) + ")";
			String heartSql = "delete from heartdata where startTime < "
					+ (int) (expire / 1000);
			// Cell rows go first for the same reason: their subquery needs the heartdata rows that
			// the next statement deletes.
			cellDao.executeRaw(cellSql);
			dao.executeRaw(heartSql);

		} catch (Exception e) {
			MLog.e(TAG, e.toString(), e);
			MLog.writeFileToSD2(TAG, e.toString());
		}
		if (helper != null)
			helper.close();
	}
	
}
