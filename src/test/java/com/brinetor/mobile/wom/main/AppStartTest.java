/*
 * Checks under Robolectric that the app's launcher intent resolves to MainActivity. It then checks
 * that the started home grid lists the entries of the bundled default module JSON, in order, and
 * that the tile count is a multiple of three and at least the number of entries.
 */
package com.brinetor.mobile.wom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** The launcher intent opens the home screen, whose grid shows the modules of assets/default_module_data.txt. */
	@Test
	public void launcherOpensHomeWithDefaultModules() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setPackage limits the query to this app, so the first match is the launcher activity; an
		// empty result fails with IndexOutOfBoundsException rather than an assertion.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

		MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Idling the main looper runs the work that setup() posted, so the adapter is read after
		// it has been filled.
		shadowOf(Looper.getMainLooper()).idle();

		// The asset is read from the source tree by a path relative to the working directory, so
		// the test must run from the module root.
		JSONArray btns = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/default_module_data.txt")), "UTF-8"))
				.getJSONArray("btns");
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// Example: with 10 entries, a grid of 12 tiles passes both checks, while 10 tiles fail
		// this one; only the first btns.length() tiles are compared by name.
		assertEquals(0, grid.getAdapter().getCount() % 3);
		assertTrue(grid.getAdapter().getCount() >= btns.length());
		for (int i = 0; i < btns.length(); i++) {
			// A null convertView makes the adapter inflate a fresh tile, so names are read without
			// a layout pass.
			TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.module_item_name);
			assertEquals(btns.getJSONObject(i).getString("n_btn"), name.getText().toString());
		}
	}
}
