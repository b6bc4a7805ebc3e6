/*
 * Paged task list for one of two server lists, chosen by the "received" argument. loadPage
 * requests page mPage; a successful response replaces the rows on page 1 or appends them
 * otherwise, then advances mPage and shows or hides the load-more footer. The static methods work
 * without an instance. getClickLog builds the click log of each task through JobDetailsActivity
 * and gathers the results into one callback. saveDataLog then stores only the records of the tasks
 * the server accepted, and deleteDataLog removes records by task id.
 */
package com.brinetor.mobile.wom.module.job.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.job.model.DataLog;
import com.brinetor.mobile.job.model.Job;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.configs.MenuId;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.job.JobDetailsActivity;
import com.brinetor.mobile.wom.module.job.adapter.SimpleBaseAdapter;
import com.brinetor.mobile.wom.module.job.bean.JobReveivedListRequestBean;
import com.brinetor.mobile.wom.module.job.bean.JobStartingListRequestBean;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.j256.ormlite.stmt.DeleteBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 待做任务 (task_allList), or with the "received" argument the received tasks (task_gainedlist).
 * A row opens the task detail; the statics serve the home screen's job dot.
 */
public class StartingJobsFragment extends Fragment {

	public static final String TAG = "StartingJobsFragment";
	/** Request code of the detail screen; it answers 1001 to the activity. */
	public static final int REQUEST_JOB_DETAIL = 1001;

	ListView mListView;
	TextView mTextEmpty;
	View mFootView;
	ProgressBar mLoadMorePro;
	TextView mLoadMoreText;
	RelativeLayout mLoadMoreLayout;

	List<Job> mListJob = new ArrayList<Job>();
	SimpleBaseAdapter<Job> mAdapter;
	/**
	 * The next page to request. reload sets it back to 1, and only a successful response moves it
	 * forward.
	 */
	int mPage = 1;
	boolean mReceived;

	public static StartingJobsFragment newInstance(boolean received) {
		StartingJobsFragment fragment = new StartingJobsFragment();
		Bundle args = new Bundle();
		args.putBoolean("received", received);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no arguments the fragment shows the starting-task list.
		mReceived = getArguments() != null && getArguments().getBoolean("received");
		View view = inflater.inflate(R.layout.fragment_starting_jobs, container, false);
		mListView = (ListView) view.findViewById(R.id.listview_starting_jobs);
		mTextEmpty = (TextView) view.findViewById(R.id.text_starting_jobs_empty);
		// The footer stays hidden until a response reports that more pages exist.
		mFootView = inflater.inflate(R.layout.cell_load_more, null);
		mLoadMorePro = (ProgressBar) mFootView.findViewById(R.id.load_more_progress);
		mLoadMoreText = (TextView) mFootView.findViewById(R.id.load_more_item_text);
		mLoadMoreLayout = (RelativeLayout) mFootView.findViewById(R.id.load_more_layout);
		mListView.addFooterView(mFootView);
		mFootView.setVisibility(View.GONE);
		mAdapter = new SimpleBaseAdapter<Job>(getActivity(), mListJob) {
			@Override
			public int getItemResource() {
				return R.layout.job_list_item;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				Job job = (Job) getItem(position);
				((TextView) holder.getView(R.id.text_job_title)).setText(job.title);
				((TextView) holder.getView(R.id.text_job_sub_title)).setText(job.detailTitle);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				((TextView) holder.getView(R.id.text_job_time)).setText(
						format.format(new Date(job.startTime)) + " 至 " + format.format(new Date(job.endTime)));
				return convertView;
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions at or beyond the list size belong to the footer, so they open nothing.
				if (position < mListJob.size()) {
					HbDataBaseHelper.incrementCount(getActivity(), MenuId.JOB_CLICK);
					String phone = new UserInfoSharedPreferences(getActivity()).getPhoneNumber();
					JobDetailsActivity.loadData(getActivity(), phone, mListJob.get(position), false, REQUEST_JOB_DETAIL, 0);
				}
			}
		});
		mLoadMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadMorePro.setVisibility(View.VISIBLE);
				mLoadMoreText.setText("正在加载...");
				loadPage();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		reload();
	}

	/** Reads the list again from the first page (after a task changed). */
	public void reload() {
		// Before onCreateView has run there are no views to fill, so the call is ignored.
		if (mListView == null) {
			return;
		}
		mPage = 1;
		loadPage();
	}

	private void loadPage() {
		final Activity activity = getActivity();
		// The requested page is captured so that the response handles the page it asked for. Page
		// 1 clears the old rows, and a later page is appended.
		final int page = mPage;
		String phone = new UserInfoSharedPreferences(activity).getPhoneNumber();
		BaseRequestBean bean = mReceived ? new JobReveivedListRequestBean(phone, page)
				: new JobStartingListRequestBean(phone, page);
		LoadingDialog.showDialog(activity);
		HttpTools.addRequest(activity, bean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(activity);
				BaseResponseBean resBean = new BaseResponseBean(response);
				if (!resBean.isSuccess()) {
					setLoadMore(false);
					MyToast.show(activity, resBean.getMessage());
					return;
				}
				// Only a first-page answer replaces the list; any later page adds to it.
				if (page == 1) {
					mListJob.clear();
				}
				JSONArray tks = resBean.getJson().optJSONArray("tks");
				for (int i = 0; tks != null && i < tks.length(); i++) {
					JSONObject jo = tks.optJSONObject(i);
					if (jo != null) {
						mListJob.add(toJob(jo));
					}
				}
				// After page 2 arrives, the next load-more tap requests page 3.
				mPage = page + 1;
				mAdapter.notifyDataSetChanged();
				// The server's message serves as the empty-list text; it is visible only when no
				// rows are left.
				mTextEmpty.setText(resBean.getMessage());
				mTextEmpty.setVisibility(mListJob.isEmpty() ? View.VISIBLE : View.GONE);
				// "lpn" true marks the last page.
				setLoadMore(!resBean.getJson().optBoolean("lpn", true));
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(activity);
				// A failed first page hides the footer. A failed later page keeps the footer so
				// the user can tap it again, and mPage is unchanged, so the same page is retried.
				setLoadMore(page > 1);
				MyToast.show(activity, "网络连接失败，请稍后重试");
			}
		});
	}

	/**
	 * Puts the footer back to its idle look (no spinner, "点击加载更多") before deciding whether it
	 * shows.
	 */
	private void setLoadMore(boolean more) {
		mLoadMorePro.setVisibility(View.GONE);
		mLoadMoreText.setText("点击加载更多");
		mFootView.setVisibility(more ? View.VISIBLE : View.GONE);
	}

	/**
	 * A task of task_allList / task_mainTaskSrp: tid, title, detailTitle, isrepeat, md, st and et
	 * (ms), btns (click rules) and sta.
	 */
	public static Job toJob(JSONObject jo) {
		// The opt getters fill missing keys with "" or 0 instead of throwing, so a partial task
		// object still yields a Job.
		Job job = new Job();
		job.id = jo.optString("tid");
		job.title = jo.optString("title");
		job.detailTitle = jo.optString("detailTitle");
		job.isrepeat = jo.optInt("isrepeat");
		job.md = jo.optString("md");
		job.startTime = jo.optLong("st");
		job.endTime = jo.optLong("et");
		job.btns = jo.optString("btns");
		job.state = jo.optInt("sta");
		return job;
	}

	public interface DataCaclBack {
		/** objects[0]: the click log (String), objects[1]: the records to keep (List of DataLog). */
		void callBack(Object... objects);
	}

	/**
	 * Drops the stored click records of these tasks. Runs on the same serial executor as
	 * getClickLog, so a later getClickLog sees the rows gone.
	 */
	public static void deleteDataLog(final List<String> tids) {
		// A null or empty id list starts no background work.
		if (tids == null || tids.isEmpty()) {
			return;
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					DeleteBuilder<DataLog, Integer> builder = DBUtil.getDataLogDao().deleteBuilder();
					// Removes every DataLog row whose jobId is one of tids, whatever the number of
					// rows per task.
					builder.where().in("jobId", tids);
					builder.delete();
				} catch (Exception e) {
					// A database failure is only logged; the caller is not told.
					MLog.e(TAG, "", e);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Builds the click log of every task in tks as JobDetailsActivity.getClickLog does for one, and
	 * calls back once on the UI thread with the logs joined by '|' and all pending records.
	 */
	public static void getClickLog(Activity context, String phoneNumber, JSONArray tks, final DataCaclBack callBack) {
		final List<Job> jobs = new ArrayList<Job>();
		for (int i = 0; tks != null && i < tks.length(); i++) {
			JSONObject jo = tks.optJSONObject(i);
			if (jo != null) {
				jobs.add(toJob(jo));
			}
		}
		// Each log goes into the slot of its task's position, so the joined string follows the
		// order of tks whatever order the callbacks arrive in.
		final String[] logs = new String[jobs.size()];
		final List<DataLog> pending = new ArrayList<DataLog>();
		// A one-element array lets the anonymous callbacks count down. With 3 tasks, the third
		// callback to return brings it to 0 and is the only one that calls back.
		final int[] left = { jobs.size() };
		// With no tasks the callback runs at once, with an empty log and an empty record list.
		if (jobs.isEmpty()) {
			callBack.callBack("", pending);
			return;
		}
		for (int i = 0; i < jobs.size(); i++) {
			final int index = i;
			JobDetailsActivity.getClickLog(context, phoneNumber, jobs.get(i), new JobDetailsActivity.DataCallBack() {
				@Override
				public void callBack(String clickLog, List<DataLog> dataLogs) {
					logs[index] = clickLog;
					pending.addAll(dataLogs);
					if (--left[0] == 0) {
						StringBuilder all = new StringBuilder();
						for (String log : logs) {
							// Empty logs are skipped without adding a separator, so logs "a", ""
							// and "b" join as "a|b".
							if (log != null && log.length() > 0) {
								all.append(all.length() > 0 ? "|" : "").append(log);
							}
						}
						callBack.callBack(all.toString(), pending);
					}
				}
			});
		}
	}

	/**
	 * Stores the records of the tasks the server named in tids (comma separated), so their clicks
	 * are not counted again.
	 */
	public static void saveDataLog(List<DataLog> listDataLog, String tids) {
		// Nothing is stored when either the records or the id string is null.
		if (listDataLog == null || tids == null) {
			return;
		}
		// The ids are split on commas without trimming: "t1,t2" matches jobIds "t1" and "t2", but
		// "t1, t2" would not match "t2".
		List<String> ids = Arrays.asList(tids.split(","));
		List<DataLog> keep = new ArrayList<DataLog>();
		for (DataLog log : listDataLog) {
			if (ids.contains(log.jobId)) {
				keep.add(log);
			}
		}
		JobDetailsActivity.saveDataLog(keep);
	}
}
