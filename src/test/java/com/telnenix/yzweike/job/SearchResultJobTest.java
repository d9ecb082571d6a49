/*
 * Checks search results on a 360×640 dp screen so that list geometry and scrolling are fixed. The
 * first match fills a header and the rest fill the grid list. The header opens details, and play
 * goes to login until a user is logged in, then to the player. An empty keyword gives a larger
 * result that scrollToEnd pages once, and a keyword with no match hides the header and empties the
 * list. scrollToEnd drags from the last row to the top and holds still before lifting.
 */
package com.telnenix.yzweike.job;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.LoginActivity;
import com.telnenix.yzweike.activity.SearchResultActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.activity.VideoViewPlayingActivity;
import com.telnenix.yzweike.adapter.VideoTranAdapter;
import com.telnenix.yzweike.model.SearchParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** J9: search results, on a phone-sized screen. */
@Config(qualifiers = "w360dp-h640dp")
public class SearchResultJobTest extends AppTestBase {

	@Test
	public void headerGridPagingNewSearchAndPlay() throws Exception {
		SearchParams params = new SearchParams();
		params.name = "数学";
		// A bare Activity only serves as the launcher, so the results intent can be captured.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		SearchResultActivity.actionStart(caller, params);
		SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class, nextStarted(caller)).setup().get();
		ListView grid = page.findViewById(R.id.list);
		waitFor(() -> "七年级数学：有理数的加法".equals(text(page, R.id.tvTitle)) && shows(grid, "高一数学：集合与函数"));
		assertEquals("主讲人：陈明", text(page, R.id.tvMainTeacher));
		assertEquals("上传时间：2016-03-10", text(page, R.id.tvTime));
		// The first match sits in the header, so the grid holds a single row at this point.
		assertEquals(1, grid.getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.llFirst).getVisibility());

		page.findViewById(R.id.ivVideoPic).performClick();
		Intent details = nextStarted(page);
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(5L, details.getLongExtra("video_id", 0));
		page.findViewById(R.id.btnPlay).performClick();
		// Play while logged out must open LoginActivity, not the player.
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		long userId = loggedIn("wangwu", "888888").id;
		page.findViewById(R.id.ivVideoPic).performClick();
		// After login, the same header click passes the user id.
		assertEquals(userId, nextStarted(page).getLongExtra("user_id", 0));
		page.findViewById(R.id.btnPlay).performClick();
		Intent player = nextStarted(page);
		assertEquals(VideoViewPlayingActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(server.baseUrl() + "video/v5.mp4", player.getStringExtra("url"));

		((EditText) page.findViewById(R.id.etSearch)).setText("");
		page.findViewById(R.id.tvSearch).performClick();
		waitFor(() -> "《静夜思》朗读与赏析".equals(text(page, R.id.tvTitle)) && grid.getCount() == 5);
		scrollToEnd(grid);
		waitFor(() -> grid.getCount() == 6);
		// Paging raises the rows from 5 to 6, with 11 items behind them.
		assertEquals(11, ((VideoTranAdapter) grid.getAdapter()).getItemCount());

		((EditText) page.findViewById(R.id.etSearch)).setText("没有这门课");
		page.findViewById(R.id.tvSearch).performClick();
		waitForToast("没有匹配的数据");
		assertEquals(View.GONE, page.findViewById(R.id.llFirst).getVisibility());
		// No match hides the header and empties the grid.
		assertEquals(0, grid.getCount());
	}

	/** Drags the list up, holding still before letting go, until its last row shows. */
	public static void scrollToEnd(ListView list) {
		int tries = 0;
		do {
			View last = list.getChildAt(list.getChildCount() - 1);
			// Starts at a quarter of the width, mid-height of the last child, clamped to 2 px
			// above the bottom edge so the touch stays inside the list.
			int x = list.getWidth() / 4, y = Math.min((last.getTop() + last.getBottom()) / 2, list.getHeight() - 2);
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				// Ten moves over 100 ms bring y to 0 in tenths: with y=500, 450, 400, …, 0.
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - y * i / 10, 0));
			}
			// Holding at 0 until t+400 before the UP at t+500 leaves no speed for a fling.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, 0, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 0, 0));
		} while (list.getLastVisiblePosition() < list.getCount() - 1 && ++tries < 10);
	}
}
