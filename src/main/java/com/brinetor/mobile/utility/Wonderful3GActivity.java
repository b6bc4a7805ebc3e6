package com.brinetor.mobile.utility;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.configs.MenuId;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 精彩联通（菜单 1.4.2）：一组链接，点击后记日志并在 WebViewActivity 中打开。
 */
@ContentViewById(R.layout.activity_wonderful3g)
public class Wonderful3GActivity extends BaseActivity {

	/** Titles, menu ids and pages (on the app's server) of the entries, in the same order. */
	private static final String[] TITLES = { "老用户锦囊", "务悦在线", "书香联通", "音乐" };
	private static final String[] MENU_IDS = { MenuId.OLD_COSTOMER_FEEDBACK, MenuId.WOM_SITE, MenuId.WOM_READ,
			MenuId.WOM_MUSIC };
	private static final String[] PAGES = { "/html/wonderful/olduser.html", "/html/wonderful/site.html",
			"/html/wonderful/read.html", "/html/wonderful/music.html" };

	@ViewById(R.id.wonderful_actionbar)
	UIActionBar mUIActionBar;

	@ViewById(R.id.wonderful_listview)
	ListView mListView;

	public static void startWonderful3GActivity(Activity context) {
		DBUtil.saveClickLog(MenuId.WONDERFUL_3G);
		HbDataBaseHelper.incrementCount(context, MenuId.WONDERFUL_3G);
		context.startActivity(new Intent(context, Wonderful3GActivity.class));
	}

	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getString(R.string.wonderful_title));
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.cell_wonderful_item, R.id.wonderful_item_text, TITLES));
	}

	@Override
	public void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DBUtil.saveClickLog(MENU_IDS[position]);
				HbDataBaseHelper.incrementCount(Wonderful3GActivity.this, MENU_IDS[position]);
				Intent intent = new Intent(Wonderful3GActivity.this, WebViewActivity.class);
				intent.putExtra("title", TITLES[position]);
				intent.putExtra("url", Configs.SERVER_URL + PAGES[position]);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		UmengUtils.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengUtils.onPause(this);
		super.onPause();
	}
}
