/*
 * Lists the user-started speed tests that have finished, newest first, and shows details and a
 * share action for the one tapped. initComponents binds the adapter to records and then calls
 * loadRecords, which queries the test database on a worker thread, builds one Record per test
 * through toRecord (ping figures plus FTP speeds) and swaps the list in on the UI thread. Tapping
 * a row logs a click and opens a dialog built from the same Record; its share button fills
 * placeholders in a share template with that record's figures.
 */
package com.brinetor.mobile.ep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.configs.MenuId;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.rensalia.power.mobileservice.data.PingData;
import com.rensalia.power.mobileservice.db.TestDBHelper;
import com.rensalia.power.mobileservice.db.TestDBUtils;
import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.FtpTestData;
import com.rensalia.power.mobileservice.util.DataFactory;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 测速记录：test.db 中用户发起并已完成的测试，最新的在前；点一条看详情并可分享 */
@ContentViewById(R.layout.activity_new_result)
public class NewResultActivity extends BaseActivity {
	@ViewById(R.id.ui_actionbar_result)
	UIActionBar mActionBar;
	@ViewById(R.id.result_list)
	ListView mListView;
	@ViewById(R.id.result_empty)
	TextView mEmptyView;

	private final DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * The adapter reads this list directly, so it must only be changed on the main thread and each
	 * change must be followed by notifyDataSetChanged.
	 */
	private final List<Record> records = new ArrayList<Record>();
	private ArrayAdapter<Record> adapter;

	/** 一次测试的汇总 */
	static class Record {
		long startTime;
		int pingAvg;
		double lossRate;
		double downAvg;
		double upAvg;
		/**
		 * Built once in toRecord and returned by toString, which ArrayAdapter uses as the row
		 * label.
		 */
		String text;

		@Override
		public String toString() {
			return text;
		}
	}

	@Override
	public void initComponents() {
		super.initComponents();
		mActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mActionBar.setTitle("测速记录");
		mActionBar.setOnLeftBtnToBack(this, true);
		adapter = new ArrayAdapter<Record>(this, android.R.layout.simple_list_item_1, records);
		mListView.setAdapter(adapter);
		mListView.setEmptyView(mEmptyView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes records directly because the list has no header rows.
				showDetail(records.get(position));
			}
		});
		loadRecords();
	}

	private void loadRecords() {
		new Thread("NewResult") {
			@Override
			public void run() {
				// Results are collected in a fresh local list, so the shown records are replaced
				// in one step on the UI thread and are never seen half-filled.
				final List<Record> list = new ArrayList<Record>();
				TestDBHelper helper = TestDBHelper.getHelper(NewResultActivity.this);
				try {
					// Only commands of user type with an endTime above 0 are kept; ordering by id
					// descending puts the newest first.
					List<CmdData> cmds = helper.getCmdRuntimeDao().queryBuilder().orderBy("id", false)
							.where().eq("commType", CmdData.COMM_TYPE_USER).and().gt("endTime", 0).query();
					for (CmdData cmd : cmds) {
						list.add(toRecord(cmd));
					}
				} catch (Exception e) {
					com.brinetor.mobile.utils.MLog.e("NewResultActivity", e.toString(), e);
				} finally {
					// The helper is fetched for each load and closed here on every path.
					helper.close();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						records.clear();
						records.addAll(list);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	private Record toRecord(CmdData cmd) {
		Record r = new Record();
		r.startTime = cmd.getStartTime();
		// This runs on the worker thread and does two more database reads per test, so the load
		// time grows with the number of records.
		PingData ping = DataFactory.getPingData(TestDBUtils.getPingTestData(this, cmd.getId()));
		r.pingAvg = ping.getAvgDelay();
		r.lossRate = ping.getLossRate();
		List<FtpTestData> ftps = TestDBUtils.getFtpTestData(this, cmd.getId());
		if (ftps != null) {
			for (FtpTestData f : ftps) {
				// FTP rows of type 3 set the download average and rows of type 4 set the upload
				// average; other types are ignored, and when several rows share a type the last
				// one wins.
				if (f.getType() == 3) {
					r.downAvg = f.getAppSpeed();
				} else if (f.getType() == 4) {
					r.upAvg = f.getAppSpeed();
				}
			}
		}
		// Each row has two lines: the start time to the minute, then download, upload and ping
		// delay.
		r.text = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(r.startTime))
				+ "\n下载 " + speed(r.downAvg) + "  上传 " + speed(r.upAvg) + "  延迟 " + r.pingAvg + "ms";
		return r;
	}

	private String speed(double kbps) {
		// Speeds are in Kbps; 1000 and above is shown in Mbps with two decimals, so 2345.6 gives
		// "2.35Mbps" and 512 gives "512.00Kbps".
		return kbps >= 1000 ? df.format(kbps / 1000) + "Mbps" : df.format(kbps) + "Kbps";
	}

	private void showDetail(final Record r) {
		// Opening the detail is counted as a click under the detail-share menu id, both in the
		// click-log database and in the HbDataBaseHelper counter.
		DBUtil.saveClickLog(MenuId.G3_TEST_DETAIL_SHARE);
		HbDataBaseHelper.incrementCount(this, MenuId.G3_TEST_DETAIL_SHARE);
		// lossRate is printed with two decimals and a percent sign, without any scaling.
		String msg = "测试时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(r.startTime))
				+ "\n下载速率：" + speed(r.downAvg) + "\n上传速率：" + speed(r.upAvg)
				+ "\n平均延迟：" + r.pingAvg + "ms\n丢包率：" + df.format(r.lossRate) + "%";
		new AlertDialog.Builder(this).setTitle("测速详情").setMessage(msg)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(r);
					}
				}).setNegativeButton("关闭", null).show();
	}

	private void share(final Record r) {
		new ShareEditDialog(this, new ShareEditDialog.WayCallBackListener() {
			@Override
			public void wayCallBack(SHARE_MEDIA way) {
				ShareContentUtils util = new ShareContentUtils(NewResultActivity.this);
				// The text comes from the network-diagnosis template for the chosen channel;
				// @u_ftp, @d_ftp and @ping are replaced with this record's upload, download and
				// delay, and a null content is left as it is.
				ShareContent sc = util.getShareContent(ShareContent.TYPE_NETWORK_DIAGNOSIS, way);
				String content = sc.getContent();
				if (content != null) {
					sc.setContent(content.replace("@u_ftp", speed(r.upAvg))
							.replace("@d_ftp", speed(r.downAvg)).replace("@ping", r.pingAvg + "ms"));
				}
				// The share itself is logged under a menu id that depends on the chosen channel,
				// separately from the click that opened the detail.
				String menuId = util.getMenuId(ShareContentUtils.TEST_DETAIL_SHARE, way);
				DBUtil.saveClickLog(menuId);
				HbDataBaseHelper.incrementCount(NewResultActivity.this, menuId);
				ShareManager.share(NewResultActivity.this, sc, new ShareManager.ShareCallBackListener() {
					@Override
					public void onComplete(ShareContent sc) {
					}
				});
			}
		}).show();
	}
}
