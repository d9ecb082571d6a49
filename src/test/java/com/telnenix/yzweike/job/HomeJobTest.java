/*
 * Tests the home tab of MainActivity. A seed user is logged in and then cleared from memory, so
 * MainActivity must restore the same user from the local store. The gallery must show three dots
 * and advance from dot 0 to dot 1 on its own, with matching captions. The list must hold five rows
 * whose cells open details for the right video and user, and search must open SearchActivity.
 * Switching to the channels tab and back must rebuild a fresh gallery that again starts at dot 0
 * and advances.
 */
package com.telnenix.yzweike.job;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.MainActivity;
import com.telnenix.yzweike.activity.SearchActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.widget.GuideGallery;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J4: home tab. */
public class HomeJobTest extends AppTestBase {

	/**
	 * Returns the index of the first dot whose background was created from feature_point_cur, or
	 * -1 when none is marked.
	 */
	private static int curDot(LinearLayout dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void homeShowsAdsAndVideosRestoresUserAndOpensDetailsAndSearch() throws Exception {
		long id = loggedIn("wangwu", "888888").id;
		// Only the stored copy from loggedIn remains, so the user check below shows MainActivity
		// read it back.
		WeikeApplication.user = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.gallery_point_linear) != null);
		assertNotNull(WeikeApplication.user);
		assertEquals(id, WeikeApplication.user.id);

		LinearLayout dots = main.findViewById(R.id.gallery_point_linear);
		GuideGallery gallery = main.findViewById(R.id.image_wall_gallery);
		waitFor(() -> dots.getChildCount() == 3 && gallery.getSelectedView() != null);
		assertEquals(0, curDot(dots));
		assertEquals("春季微课大赛开始报名", ((TextView) gallery.getSelectedView().findViewById(R.id.gallery_text)).getText().toString());
		// No touch is sent, so reaching dot 1 within waitFor's limit shows the gallery advances by
		// itself.
		waitFor(() -> curDot(dots) == 1);
		assertEquals("名师专区全新上线", ((TextView) gallery.getSelectedView().findViewById(R.id.gallery_text)).getText().toString());

		ListView list = main.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		// Each list row holds more than one video cell: child 0 of the first row shows one title,
		// and clicking child 1 opens video 11.
		assertEquals(5, list.getAdapter().getCount());
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals("高三语文：文言文阅读技巧", ((TextView) row.getChildAt(0).findViewById(R.id.video_title)).getText().toString());
		row.getChildAt(1).performClick();
		Intent details = nextStarted(main);
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(11, details.getLongExtra("video_id", 0));
		assertEquals(id, details.getLongExtra("user_id", 0));

		main.findViewById(R.id.llSearch).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		main.findViewById(R.id.tab2).performClick();
		waitFor(() -> main.findViewById(R.id.grid) != null);
		main.findViewById(R.id.tab1).performClick();
		// The dots must be a new view, not the one from the first visit, which proves the home
		// content was rebuilt; the new gallery must again start at dot 0 and then move on.
		waitFor(() -> main.findViewById(R.id.gallery_point_linear) != null && main.findViewById(R.id.gallery_point_linear) != dots);
		LinearLayout again = main.findViewById(R.id.gallery_point_linear);
		waitFor(() -> again.getChildCount() == 3 && curDot(again) == 0);
		waitFor(() -> curDot(again) == 1);
	}
}
