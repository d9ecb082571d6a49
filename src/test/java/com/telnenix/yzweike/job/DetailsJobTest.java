/*
 * Tests VideoDetailsActivity against a seeded video. open captures the intent that actionStart
 * builds from a bare Activity and builds the details screen from it; loginThrough types
 * credentials into a LoginActivity and returns where it goes next. The test checks the shown
 * fields, that praise counts once, that favourite toggles both ways, and that play starts the
 * player with the server's video URL and raises the shown play count.
 */
package com.telnenix.yzweike.job;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.LoginActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.activity.VideoViewPlayingActivity;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J10: video details. */
public class DetailsJobTest extends AppTestBase {

	/** Opens the details screen from the intent VideoDetailsActivity.actionStart makes. */
	public static VideoDetailsActivity open(long userId, long videoId, int type) {
		// A bare Activity serves only as the caller, so the intent actionStart starts can be taken
		// back with nextStarted.
		Activity caller = Robolectric.setupActivity(Activity.class);
		VideoDetailsActivity.actionStart(caller, userId, videoId, type);
		return Robolectric.buildActivity(VideoDetailsActivity.class, nextStarted(caller)).setup().get();
	}

	/** Logs in on the LoginActivity the given intent starts; returns the screen it goes to next. */
	public static Intent loginThrough(Intent login, String name, String pwd) {
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) a.findViewById(R.id.input_username)).setText(name);
		((EditText) a.findViewById(R.id.input_password)).setText(pwd);
		a.findViewById(R.id.login).performClick();
		// Login finishes off the main thread, so this waits for the user to be set before reading
		// the next started intent.
		waitFor(() -> WeikeApplication.user != null);
		return nextStarted(a);
	}

	@Test
	public void detailsShowFieldsPraiseOnceFavouriteTogglesAndPlayReports() throws Exception {
		UserModel u = loggedIn("wangwu", "888888");
		VideoDetailsActivity d = open(u.id, 11, 1);
		waitFor(() -> text(d, R.id.tvTitle).equals("高二物理：电磁感应"));
		// The play count text carries a three-character prefix, so "播放：860" gives 860. Only lower
		// bounds are checked, because the shared server keeps counts raised by earlier tests.
		long plays = Long.parseLong(text(d, R.id.tvPlayCount).substring(3)), praises = Long.parseLong(text(d, R.id.tvZan));
		assertTrue(plays >= 860 && praises >= 18);
		int[] ids = { R.id.tvVideoIntroduce, R.id.tvSchool, R.id.tvMainTeacher, R.id.tvTeacherIntroduce, R.id.tvLevel, R.id.tvGrade,
				R.id.tvCourse, R.id.tvVersion, R.id.tvVolume };
		String[] want = { "理解法拉第电磁感应定律。", "第二高级中学", "郑伟", "高中物理教师", "高中", "高二", "物理", "苏教版", "下册" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(want[i], text(d, ids[i]));
			// The row holding each field, two levels up, must be visible, so the test requires
			// each row to be shown when its value is present.
			assertEquals(View.VISIBLE, ((View) d.findViewById(ids[i]).getParent().getParent()).getVisibility());
		}

		d.findViewById(R.id.ivZan).performClick();
		waitFor(() -> text(d, R.id.tvZan).equals(praises + 1 + ""));
		// The "已赞过！" toast is read at once without waiting, so the second praise must be refused
		// on the click itself.
		d.findViewById(R.id.tvZan).performClick();
		assertEquals("已赞过！", ShadowToast.getTextOfLatestToast());

		d.findViewById(R.id.tvFav).performClick();
		waitFor(() -> text(d, R.id.tvFav).equals("已收藏"));
		// iv1 toggles the same favourite state, switching the label back to "收藏".
		d.findViewById(R.id.iv1).performClick();
		waitFor(() -> text(d, R.id.tvFav).equals("收藏"));

		d.findViewById(R.id.play_video).performClick();
		Intent play = nextStarted(d);
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		// The URL is the server's base URL plus "video/v11.mp4" for video 11, and playing also
		// raises the count checked next.
		assertEquals(server.baseUrl() + "video/v11.mp4", play.getStringExtra("url"));
		waitFor(() -> text(d, R.id.tvPlayCount).equals("播放：" + (plays + 1)));
	}
}
