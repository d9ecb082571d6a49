/*
 * A Robolectric test that runs the app against a StubServer. The server's base URL goes into the
 * "yzweike.server" system property before any activity is built. The launcher activity is then
 * taken from the package manager's launch intent and driven through create, start, resume and
 * visible. The main looper is idled twenty times with 100 ms sleeps, about two seconds, so
 * background work can post its results. Finally every visible, non-empty TextView in the window is
 * printed depth-first.
 */
package com.telnenix.yzweike;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part only. Starts the stand-in server, points the app at it, and has
 * Robolectric start the app from its manifest (WeikeApplication, then the launcher activity through
 * create, start and resume), then prints the texts that the launched screen shows.
 * Run with: mvn -q test -Dstart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The port is given as 0, and baseUrl reports the address the server actually uses.
		StubServer server = StubServer.start(0);
		System.setProperty("yzweike.server", server.baseUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(BuildConfig.class.getPackage().getName());
		// The activity class comes from the manifest's launch intent, so this follows whichever
		// activity the manifest marks as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
		// A fixed wait rather than a condition: whatever has not reached the main looper after
		// these rounds is not printed.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("Started " + launcher.getSimpleName() + " against " + System.getProperty("yzweike.server"));
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Only the view's own visibility is checked, so a visible TextView inside a hidden parent
		// is still printed.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
