/*
 * Robolectric tests for the broadband base-info form, covering add mode (Flag 0) and modify mode
 * (Flag 1). The form's city and county choices come from two local database tables filled from the
 * StubBackend server. setUp clears AddressUtil's request flag, both tables and the stored fetch
 * time, so each test downloads the lists afresh. This happens either through the hub or through a
 * direct AddressUtil call. choose opens a field's list dialog and clicks a row. Each test then
 * checks what the form shows, the intent or result it produces, and the account record the backend
 * saved.
 */
package com.brinetor.mobile.broadband;

import static com.brinetor.mobile.broadband.Bb.click;
import static com.brinetor.mobile.broadband.Bb.open;
import static com.brinetor.mobile.broadband.Bb.started;
import static com.brinetor.mobile.broadband.Bb.text;
import static com.brinetor.mobile.broadband.Bb.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.brinetor.mobile.broadband.db.FaultCityDataHelper;
import com.brinetor.mobile.broadband.db.FaultCountyDataHelper;
import com.brinetor.mobile.broadband.ui.CountyDialog;
import com.brinetor.mobile.broadband.utilt.AddressUtil;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Broadband base info (BroadBandBaseInfoActivity) with the city and county lists the hub loads. */
@RunWith(RobolectricTestRunner.class)
public class BroadBandBaseInfoActivityTest {
	private static final String ACCOUNT = "02812345678";
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
		// AddressUtil keeps mIsRequest in a private static field that outlives a single test.
		// Setting it to false through reflection keeps a later download from being treated as
		// already running.
		Field busy = AddressUtil.class.getDeclaredField("mIsRequest");
		busy.setAccessible(true);
		busy.set(null, false);
		FaultCityDataHelper.getHelper(app).clearHbUnit();
		FaultCountyDataHelper.getHelper(app).clearHbUnit();
		// The last-fetch time is zeroed together with the emptied tables, so no earlier fetch is
		// remembered.
		SharedPreferencesUtil.putLong(app, "last_fault_addaddess_time", 0);
	}

	/** Opening the hub fills the tables from the stand-in; the add form then saves and goes on to the fault page. */
	@Test
	public void addThenGoToTheFaultPage() throws Exception {
		open(BbServicesActivity.class, new Intent(app, BbServicesActivity.class));
		// The wait ends once the hub's download has put two counties under city 1. The city check
		// below shows that city 2 arrived as well.
		StubBackend.waitFor(() -> FaultCountyDataHelper.queryAllHbUnitById(app, 1).size() == 2);
		assertEquals("绵阳", FaultCityDataHelper.getHelper(app).queryCityById(2).cityname);

		BroadBandBaseInfoActivity page = open(BroadBandBaseInfoActivity.class,
				new Intent(app, BroadBandBaseInfoActivity.class).putExtra("Flag", 0).putExtra("account", ACCOUNT)
						.putExtra("name", "").putExtra("data", "{\"success\":true,\"tp\":1,\"hasaddr\":0,\"addr\":\"\"}"));
		assertEquals("下一步", text(page, R.id.sure_btn));
		click(page, R.id.adda_district_text);
		// Opening the county list before a city has been chosen only raises a toast.
		assertEquals("请选择地市", ShadowToast.getTextOfLatestToast());
		choose(page, R.id.adda_city_text, 0);
		assertEquals("成都", text(page, R.id.adda_city_text));
		click(page, R.id.adda_district_text);
		// A county dialog is shown now, and setLoadText is checked on it. The dialog is dismissed
		// before choose opens the list again.
		CountyDialog counties = (CountyDialog) Bb.dialogWith(R.id.adda_list);
		counties.setLoadText("请选择区县");
		assertEquals("请选择区县", Bb.text(counties, R.id.adda_load_text));
		counties.dismiss();
		choose(page, R.id.adda_district_text, 1);
		assertEquals("武侯区", text(page, R.id.adda_district_text));
		type(page, R.id.broad_band_name_edit, "李四");
		click(page, R.id.sure_btn);
		// With the name and both lists filled but no detail address, the form refuses to go on.
		assertEquals("请完善宽带基本信息！", ShadowToast.getTextOfLatestToast());
		type(page, R.id.adda_detail, "科华北路5号");
		click(page, R.id.sure_btn);
		Intent fault = started(page).intent;
		assertEquals(BroadBandFaultActivity.class.getName(), fault.getComponent().getClassName());
		// The address joins city, county and detail with no separator. City row 0 with county row
		// 1 gives cid 102.
		assertEquals("成都武侯区科华北路5号", fault.getStringExtra("address"));
		assertEquals(102, fault.getIntExtra("cid", 0));
		JSONObject saved = Bb.state("accounts", ACCOUNT);
		assertEquals("成都武侯区科华北路5号", saved.getString("addr"));
		assertEquals(102, saved.getInt("cid"));
	}

	@Test
	public void modifyShowsTheSavedCountyAndReturnsTheNewAddress() throws Exception {
		// The lists are loaded through AddressUtil directly, without the hub. The wait ends when
		// city 2 has its one county.
		AddressUtil.httpRequestFaultCityData(app);
		StubBackend.waitFor(() -> FaultCountyDataHelper.queryAllHbUnitById(app, 2).size() == 1);
		// In modify mode the form preselects the city and county from cid 102 and takes the detail
		// from the "det" field of data.
		BroadBandBaseInfoActivity page = open(BroadBandBaseInfoActivity.class,
				new Intent(app, BroadBandBaseInfoActivity.class).putExtra("Flag", 1).putExtra("account", Bb.AN)
						.putExtra("name", "张三").putExtra("cid", 102).putExtra("data", "{\"det\":\"人民南路四段1号\"}"));
		assertEquals("保存", text(page, R.id.sure_btn));
		assertEquals("成都", text(page, R.id.adda_city_text));
		assertEquals("武侯区", text(page, R.id.adda_district_text));
		assertEquals("人民南路四段1号", text(page, R.id.adda_detail));
		choose(page, R.id.adda_city_text, 1);
		// Changing the city clears the chosen county, so a county from another city cannot be
		// kept.
		assertEquals("", text(page, R.id.adda_district_text));
		choose(page, R.id.adda_district_text, 0);
		type(page, R.id.adda_detail, "临园路1号");
		click(page, R.id.sure_btn);
		StubBackend.waitFor(page::isFinishing);
		// A saved modify ends with result code 1003 and the joined address. Row 0 under the second
		// city gives cid 201.
		assertEquals(1003, shadowOf(page).getResultCode());
		assertEquals("绵阳涪城区临园路1号", shadowOf(page).getResultIntent().getStringExtra("address"));
		assertEquals(201, Bb.state("accounts", Bb.AN).getInt("cid"));
	}

	private static void choose(BroadBandBaseInfoActivity page, int field, int row) {
		click(page, field);
		Dialog list = Bb.dialogWith(R.id.adda_list);
		ListView rows = (ListView) list.findViewById(R.id.adda_list);
		// performItemClick needs a row view, so the adapter builds a fresh one for the row.
		// Position and id are both passed as the row index.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
	}
}
