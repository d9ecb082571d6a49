/*
 * Tests sharing a video from the details screen to an external app. install registers a bare
 * package with Robolectric's package manager so the app's lookup for installed share targets finds
 * it. shareToXxt presses share and picks the first entry of the share sheet. The test then checks
 * the target and extras of the outgoing intent, that the details screen finishes, and that
 * launching the details screen again with return extras shows a success toast and reloads the same
 * video.
 */
package com.telnenix.yzweike.job;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.VideoDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: sharing a video to the 和教育 apps. */
public class ShareJobTest extends AppTestBase {

	/**
	 * The two package names the app looks for when sharing; DetailsRulesTest reuses them. The
	 * tests expect the target activity class under TEACHER's package prefix even when only PARENT
	 * is installed.
	 */
	public static final String TEACHER = "com.linkage.educloud.js", PARENT = "com.linkage.mobile72.js";

	/**
	 * Registers a minimal package record so that lookups for pkg succeed; a later call in the same
	 * test adds a second package beside the first.
	 */
	public static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Clicks share on the screen and picks 和教育 in the share sheet. */
	public static void shareToXxt(VideoDetailsActivity d) {
		d.findViewById(R.id.tvShare).performClick();
		// The sheet is taken as the most recently shown alert dialog, so this must run straight
		// after the click, before any other dialog appears.
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		// Guards that entry 0 is the expected share target before clicking it.
		assertEquals("和教育", shadowOf(sheet).getItems()[0].toString());
		shadowOf(sheet).clickOnItem(0);
	}

	@Test
	public void shareHandsTheVideoToTheInstalledAppAndTheReturnShowsItAgain() {
		install(TEACHER);
		VideoDetailsActivity d = DetailsJobTest.open(0, 7, 1);
		waitFor(() -> text(d, R.id.tvTitle).equals("九年级化学：氧气的性质"));
		shareToXxt(d);
		Intent out = nextStarted(d);
		assertEquals(new ComponentName(TEACHER, TEACHER + ".activity.TopicShareActivity"), out.getComponent());
		assertEquals("7", out.getStringExtra("id"));
		assertEquals("九年级化学：氧气的性质", out.getStringExtra("title"));
		assertEquals(server.baseUrl() + "share/v7.html", out.getStringExtra("durl"));
		assertEquals(server.baseUrl() + "pic/v7.png", out.getStringExtra("picurl"));
		// Handing off finishes the details screen, so the return below builds a new activity from
		// an intent rather than resuming this one.
		assertTrue(d.isFinishing());

		// Stands in for the external app coming back with the extras "from" 10 and "result" 0.
		// This intent carries no video id, so the screen must restore the video itself, which the
		// title check proves.
		Intent back = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class).putExtra("from", 10).putExtra("result", 0);
		VideoDetailsActivity r = Robolectric.buildActivity(VideoDetailsActivity.class, back).setup().get();
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(r, R.id.tvTitle).equals("九年级化学：氧气的性质"));
	}
}
