/*
 * Checks the my tab for a logged-in user. It covers the name and history rows, and that the avatar
 * is cached in memory and on disk. It pages the recommendation list until it runs out and opens a
 * video from the last row. It also checks that clearing caches empties both image caches and the
 * app cache folder, and that after logout a pause and resume hides the history. dragUp scrolls
 * slowly so that the list settles without a fling.
 */
package com.telnenix.yzweike.job;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.MainActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.adapter.VideoTranAdapter;
import com.telnenix.yzweike.app.WeikeApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the my tab. */
public class MyTabJobTest extends AppTestBase {

	/** A slow finger drag up the list, let go when still (the list reports idle). */
	private static void dragUp(ListView list) {
		// DOWN at y=150, then 13 MOVEs from 140 to 20 in steps of 10, with 20 ms of looper time
		// between them.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 150, 0));
		for (int y = 140; y >= 20; y -= 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// A 300 ms hold before UP leaves almost no velocity, so lifting ends the drag without a
		// fling and the list reports idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 20, 0));
		// Lets the looper run what the release posts, such as a load-more call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void myTabShowsUserHistoryAndPagedRecommendationsClearsCachesAndForgetsHistoryOnLogout() throws Exception {
		loggedIn("zhangsan", "123456");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = screen.get();
		a.findViewById(R.id.tab3).performClick();
		waitFor(() -> a.findViewById(R.id.rl_myclear) != null);
		assertEquals("zhangsan", text(a, R.id.username));
		assertEquals(View.GONE, a.findViewById(R.id.login).getVisibility());
		waitFor(() -> a.findViewById(R.id.re_record02).isShown());
		assertTrue(a.findViewById(R.id.re_record01).isShown());
		assertFalse(a.findViewById(R.id.hide_list).isShown());
		assertFalse(text(a, R.id.tv_record02).isEmpty());
		String head = WeikeApplication.user.head_url;
		ImageView avatar = a.findViewById(R.id.user_avater_default);
		MemoryCache memory = ImageLoader.getInstance().getMemoryCache();
		// The avatar must be a BitmapDrawable whose bitmap is the very object held in memory under
		// a key that starts with the head URL and "_".
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && memory.keys().stream()
				.anyMatch(k -> k.startsWith(head + "_") && memory.get(k) == ((BitmapDrawable) avatar.getDrawable()).getBitmap()));
		assertTrue(ImageLoader.getInstance().getDiskCache().get(head).exists());

		ListView list = a.findViewById(R.id.listview);
		// The list's adapter is a HeaderViewListAdapter, so the VideoTranAdapter is unwrapped to
		// count items, not rows.
		VideoTranAdapter grid = (VideoTranAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> grid.getItemCount() == 7);
		// At most 15 drags, stopping as soon as the no-more toast shows; the assert below fails if
		// the cap was hit without it.
		for (int i = 0; i < 15 && !"没有更多数据了".equals(ShadowToast.getTextOfLatestToast()); i++) {
			dragUp(list);
		}
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// After the last page the final row must be in view, with the item count still 7.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals(7, grid.getItemCount());
		((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).performClick();
		Intent details = nextStarted(a);
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The first view in the last row must open video 12.
		assertEquals(12, details.getLongExtra("video_id", 0));

		File cached = new File(a.getCacheDir(), "pages/old.tmp");
		// Both calls must return true, so a leftover pages folder fails the test here.
		assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
		a.findViewById(R.id.rl_myclear).performClick();
		waitForToast("清空缓存完毕");
		// Clearing must drop every memory key for the avatar and the disk file, and delete the
		// planted file.
		assertFalse(memory.keys().stream().anyMatch(k -> k.startsWith(head + "_")));
		assertFalse(ImageLoader.getInstance().getDiskCache().get(head).exists());
		assertFalse(cached.exists());

		WeikeApplication.user = null;
		// The tab re-reads the logged-out user only on resume, so pause and resume stand in for
		// coming back to it.
		screen.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.hide_list).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.re_record01).getVisibility());
		a.findViewById(R.id.re_record01).performClick();
		// The hidden history row must start nothing when clicked.
		assertNull(nextStarted(a));
	}
}
