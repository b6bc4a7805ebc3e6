/*
 * Runs the app's launcher activity as a JUnit test and prints what it shows. start resolves the
 * launcher activity from the manifest through the package manager and builds it. For about three
 * seconds it then idles the main looper, runs any services the app started, and sleeps. Finally it
 * prints the visible text of the activity's window, and of the latest dialog if that is still
 * showing.
 */
package com.brinetor.mobile.wom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/**
 * Starts the app in its host, Robolectric, with the backend's stand-in (stubs/server) on 127.0.0.1: launches the
 * manifest's launcher activity and prints the text of the visible views. Run it with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity matching MAIN and LAUNCHER in the app's own package is taken.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(main, launch).setup().get();
		// 30 rounds of about 100 ms each give background work time to finish, and each round first
		// runs the main looper's queued messages.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric records a started service without running it: the host runs it here.
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				// startCommand(0, 1) passes no flags and a start id of 1.
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
			}
			Thread.sleep(100);
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	static void print(View view) {
		// An invisible or gone view returns before its children, so nothing under a hidden layout
		// is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView, buttons included, prints its text if it is non-empty; groups are then
		// walked depth-first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
