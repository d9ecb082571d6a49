/*
 * Runs MainActivity under Robolectric to check the bottom tabs and the back-to-exit rule. The
 * first test starts on the first tab and checks that tab switches swap the fragment held in
 * R.id.frame. It also checks that the home fragment's carousel thread count rises by one while
 * that tab shows and falls back to the baseline once another tab replaces it. Both tests then
 * press back straight through onKeyDown. The first press only shows a toast, and a second press
 * soon after finishes the activities. ShadowToast's counters and the JVM's live threads are the
 * shared state each assertion reads.
 */
package com.telnenix.yzweike.job;

import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.MainActivity;
import com.telnenix.yzweike.activity.VideoListActivity;
import com.telnenix.yzweike.fragment.MainFragment1;
import com.telnenix.yzweike.fragment.MainFragment2;
import com.telnenix.yzweike.fragment.MainFragment3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: main screen, tabs and exit. */
public class MainJobTest extends AppTestBase {

	/**
	 * Returns whatever fragment currently fills R.id.frame, or null if none does, so callers can
	 * compare by type or by identity.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	/** Live threads that the home tab's carousel started. */
	private static long carouselThreads() {
		// Matches by class-name prefix, so nested or anonymous subclasses named MainFragment1$…
		// are counted too; the isAlive filter drops threads that end between the snapshot and the
		// check.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().startsWith(MainFragment1.class.getName())).count();
	}

	@Test
	public void homeTabMarkedAtStartTabsSwitchAndSecondBackPressClosesAll() {
		// Threads left running by earlier tests in the same JVM are counted first, so every later
		// check is relative to this baseline and not an absolute number.
		long others = carouselThreads();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shown(main) instanceof MainFragment1);
		// Exactly one new carousel thread once the home tab is on screen.
		assertEquals(others + 1, carouselThreads());
		Fragment home = shown(main);
		assertTrue(main.findViewById(R.id.tab1).isSelected());
		// Tapping the tab already selected must keep the same fragment instance; the looper is
		// idled so any posted transaction would have run before assertSame.
		main.findViewById(R.id.tab1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(home, shown(main));
		main.findViewById(R.id.tab2).performClick();
		waitFor(() -> shown(main) instanceof MainFragment2);
		// Leaving the home tab must stop its thread, which happens asynchronously, hence the wait
		// instead of an assert.
		waitFor(() -> carouselThreads() == others);
		main.findViewById(R.id.tab3).performClick();
		waitFor(() -> shown(main) instanceof MainFragment3);
		main.findViewById(R.id.tab1).performClick();
		waitFor(() -> shown(main) instanceof MainFragment1);
		// Returning to home starts one thread again, not a second one on top of a leftover.
		assertEquals(others + 1, carouselThreads());

		// One KeyEvent is reused for both presses; calling onKeyDown directly skips the normal key
		// dispatch path.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.press_again_to_exit)));
		assertFalse(main.isFinishing());
		// This second press comes right after the first, well inside the exit window, so it must
		// finish the activity with no extra toast check.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void onlyASecondBackWithinTwoSecondsClosesEveryActivity() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starts a VideoListActivity from main and builds it from the recorded intent, so a second
		// live activity exists for the exit press to close.
		VideoListActivity.actionStart(main, "1", "同步课堂");
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, nextStarted(main)).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// A real 2100 ms sleep puts the next press just past the two-second window in the test
		// name, so it counts as a new first press.
		Thread.sleep(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Two presses, two toasts, and nothing finished: the late press only restarted the window.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		assertFalse(list.isFinishing());
		// This press falls inside the window, so no third toast appears and both main and the list
		// activity must be finishing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(main.isFinishing());
		assertTrue(list.isFinishing());
	}
}
