/*
 * Walks the name-school area from a logged-out start to opening a video. GuideActivity is built
 * first and the test waits for SysInfoModel rows in the database before MXZQActivity opens. The
 * test checks first-page and pulled-page row counts and that rlSearchParams toggles the filter
 * popup. It then picks one value in each filter row, queries, and checks the filtered list and its
 * end-of-data toast. Clicking a row opens a lecturer popup whose ok button starts
 * VideoDetailsActivity with the logged-in user's id. popup and tap are public so SearchJobTest can
 * reuse them.
 */
package com.telnenix.yzweike.job;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.GuideActivity;
import com.telnenix.yzweike.activity.MXZQActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SysInfoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: name-school area. */
public class MxzqJobTest extends AppTestBase {

	@Test
	public void chaptersPullFilterLecturerAndVideo() throws Exception {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		waitFor(() -> WeikeApplication.db.queryCount(SysInfoModel.class) > 0);
		// Clears the current user so the area is entered logged out; the login at 157 happens only
		// after the lecturer popup is open.
		WeikeApplication.user = null;
		MXZQActivity.actionStart(guide);
		MXZQActivity mxzq = Robolectric.buildActivity(MXZQActivity.class, nextStarted(guide)).setup().get();
		ListView list = mxzq.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 11 && shows(list, "有理数的加法"));
		pull(list);
		// One pull adds three rows to the first page: 11 → 14.
		waitFor(() -> list.getCount() == 14);

		mxzq.findViewById(R.id.rlSearchParams).performClick();
		PopupWindow filter = popup();
		assertTrue(filter.isShowing());
		mxzq.findViewById(R.id.rlSearchParams).performClick();
		// The second click on rlSearchParams hides the same PopupWindow instance the first click
		// showed.
		assertFalse(filter.isShowing());
		// R.id.filter reopens the popup; its content view is read from the same instance captured
		// at 130.
		mxzq.findViewById(R.id.filter).performClick();
		View pop = filter.getContentView();
		tap(pop.findViewById(R.id.plLevel), "高中");
		tap(pop.findViewById(R.id.plSchool), "第二高级中学");
		tap(pop.findViewById(R.id.plGrade), "高三");
		tap(pop.findViewById(R.id.plSubject), "语文");
		tap(pop.findViewById(R.id.plVersion), "苏教版");
		tap(pop.findViewById(R.id.plCategory), "总复习");
		// The chosen school is written to tvSchool at once, before the query button is pressed.
		assertEquals("第二高级中学", text(mxzq, R.id.tvSchool));
		pop.findViewById(R.id.query).performClick();
		assertFalse(filter.isShowing());
		waitFor(() -> list.getCount() == 2 && shows(list, "文言文虚词"));
		pull(list);
		// On the filtered list a further pull yields only the no-more toast, and the count stays
		// at the 2 rows from the query.
		waitForToast("没有更多视频！");
		assertEquals(2, list.getCount());

		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// A different latest popup object means the lecturer chooser has replaced the filter popup
		// as the most recent one.
		waitFor(() -> popup() != filter);
		View lecturers = popup().getContentView();
		assertTrue(shows(lecturers, "吴敏"));
		lecturers.findViewById(R.id.ok).performClick();
		// Pressing ok before any lecturer is picked must only toast.
		assertEquals("请选择主讲师!", ShadowToast.getTextOfLatestToast());
		tap(lecturers.findViewById(R.id.lecturer), "吴敏");
		long userId = loggedIn("zhangsan", "123456").id;
		lecturers.findViewById(R.id.ok).performClick();
		Intent video = nextStarted(mxzq);
		// The user id in the intent is the one from the login just done, so it is read when ok is
		// pressed and not when the area opened.
		assertEquals(userId, video.getLongExtra("user_id", 0));
		assertEquals(VideoDetailsActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(107L, video.getLongExtra("video_id", 0));
		assertEquals(2, video.getIntExtra("video_type", 0));
		// popup() now returns the lecturer popup, which must close once the video starts.
		assertFalse(popup().isShowing());
	}

	/**
	 * Returns the most recent PopupWindow recorded by the application's shadow, whichever screen
	 * opened it.
	 */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Scans only the direct children of the row; each is cast to TextView, so a child of another
	 * type throws ClassCastException.
	 */
	public static void tap(ViewGroup row, String label) {
		for (int i = 0; i < row.getChildCount(); i++) {
			// The first child whose text equals the label exactly is clicked, and the scan stops
			// there.
			if (label.equals(((TextView) row.getChildAt(i)).getText().toString())) {
				row.getChildAt(i).performClick();
				return;
			}
		}
		// No match fails the test with the missing label in the message.
		throw new AssertionError("no " + label);
	}
}
