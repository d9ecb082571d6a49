/*
 * Tests the start-up version check against the test server. Each test raises the server's
 * advertised version and always resets it to "1","0" in finally, so later tests see no update. One
 * test accepts the offer and follows the download dialog until an install intent for the saved
 * file is started. The other declines an optional update and checks that it is not offered again.
 * It then changes the second argument to "1", which in the assertions turns the update into a
 * forced one that blocks tab switches and makes other screens finish on create;
 * BaseActivity.isUpdate is the static flag that tells the two modes apart.
 */
package com.telnenix.yzweike.job;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.BaseActivity;
import com.telnenix.yzweike.activity.MainActivity;
import com.telnenix.yzweike.activity.VideoListActivity;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.fragment.MainFragment1;
import com.telnenix.yzweike.utils.DownloadDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: version check and update. */
public class UpdateJobTest extends AppTestBase {

	@Test
	public void newerVersionDownloadsAndStartsInstall() {
		// A version above the app's own makes MainActivity show the offer once it starts.
		server.setVersion("2", "0");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The check completes asynchronously, so the test polls for the dialog instead of
			// reading it at once.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(ask.isShowing());
			assertEquals("稍后更新", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Accepting replaces the question with a DownloadDialog. Its progress views are
			// captured here because the dialog is no longer showing once the download ends.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
			Dialog download = ShadowDialog.getLatestDialog();
			ProgressBar bar = download.findViewById(R.id.down_pb);
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent install = nextStarted(main);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The data path of the intent is where the file was written. It must be the fixed name
			// under WeikeApplication.BASEPATH and must be non-empty, which proves that bytes
			// actually arrived.
			File apk = new File(install.getData().getPath());
			assertEquals(new File(WeikeApplication.BASEPATH, "yzweike.apk"), apk);
			assertTrue(apk.length() > 0);
			// The bar ends at 100 and the label at "100%", and the dialog has closed before the
			// install starts.
			assertEquals(100, bar.getProgress());
			assertEquals("100%", ((TextView) download.findViewById(R.id.down_tv)).getText().toString());
			assertFalse(download.isShowing());
		} finally {
			server.setVersion("1", "0");
		}
	}

	/**
	 * Waits until the latest alert dialog differs from before and returns it. Passing null accepts
	 * the first one shown; passing the previous prompt detects a new one.
	 */
	private static AlertDialog asked(AlertDialog before) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void laterStopsAskingWhileForcedUpdateBlocksTheApp() {
		server.setVersion("2", "0");
		try {
			ActivityController<MainActivity> optional = Robolectric.buildActivity(MainActivity.class).setup();
			AlertDialog ask = asked(null);
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(() -> !ask.isShowing());
			// Pause and resume give the activity a chance to ask again; assertSame below proves
			// that no new prompt appeared after declining.
			optional.pause().resume();
			MainActivity main = optional.get();
			main.findViewById(R.id.tab2).performClick();
			waitFor(() -> main.findViewById(R.id.grid) != null && ((GridView) main.findViewById(R.id.grid)).getChildCount() == 6);
			assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
			// After declining, the static isUpdate flag stays false and switching tabs loads the
			// grid normally.
			assertFalse(BaseActivity.isUpdate);

			server.setVersion("2", "1");
			MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
			AlertDialog must = asked(ask);
			// A forced prompt does not show its negative button, so it cannot be declined.
			assertNotEquals(View.VISIBLE, must.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			assertTrue(BaseActivity.isUpdate);
			forced.findViewById(R.id.tab2).performClick();
			// While forced, a tab click only brings up the prompt again and leaves MainFragment1
			// in the frame.
			asked(must);
			assertTrue(forced.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MainFragment1);
			VideoListActivity.actionStart(forced, "1", "同步课堂");
			// Under a forced update VideoListActivity finishes during create, so no screen beyond
			// the home tab stays usable.
			assertTrue(Robolectric.buildActivity(VideoListActivity.class, nextStarted(forced)).create().get().isFinishing());
		} finally {
			server.setVersion("1", "0");
		}
	}
}
