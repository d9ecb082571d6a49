/*
 * Checks the details rules with helpers from DetailsJobTest and ShareJobTest. open(userId,
 * videoId, type) builds a VideoDetailsActivity, and loginThrough completes a login intent with the
 * given credentials and returns the intent it starts. The tests cover field display for type 2,
 * praise and favourite toggles, and recovery after a failed details request. They also cover
 * removed videos of both types, logged-out actions that go through login and come back to the same
 * details or search, and a share sheet whose outcome depends on which target apps are installed.
 */
package com.telnenix.yzweike.rules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.LoginActivity;
import com.telnenix.yzweike.activity.SearchResultActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.activity.VideoViewPlayingActivity;
import com.telnenix.yzweike.api.Server;
import com.telnenix.yzweike.model.SearchParams;
import com.telnenix.yzweike.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.telnenix.yzweike.job.DetailsJobTest.loginThrough;
import static com.telnenix.yzweike.job.DetailsJobTest.open;
import static com.telnenix.yzweike.job.ShareJobTest.PARENT;
import static com.telnenix.yzweike.job.ShareJobTest.TEACHER;
import static com.telnenix.yzweike.job.ShareJobTest.install;
import static com.telnenix.yzweike.job.ShareJobTest.shareToXxt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of J10-J12: details of both types, login detours, sharing, the player's login. */
public class DetailsRulesTest extends AppTestBase {

	/**
	 * Returns the visibility of the text view's grandparent, the whole label-and-value row,
	 * because an empty field hides the row rather than just its text.
	 */
	private static int row(Activity a, int textId) {
		return ((View) a.findViewById(textId).getParent().getParent()).getVisibility();
	}

	/**
	 * Rebuilds the details screen the way a return from sharing does, with "from" 10; a null
	 * result leaves that extra out, the case in which no toast is expected.
	 */
	private static VideoDetailsActivity returnFromSharing(Integer result) {
		Intent back = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class).putExtra("from", 10);
		if (result != null) {
			back.putExtra("result", result);
		}
		return Robolectric.buildActivity(VideoDetailsActivity.class, back).setup().get();
	}

	@Test
	public void lecturersVideoShowsItsFieldsHidesEmptyRowsAndIsPraisedOnceThroughItsOwnCall() throws Exception {
		UserModel u = loggedIn("wangwu", "888888");
		VideoDetailsActivity d = open(u.id, 102, 2);
		waitFor(() -> text(d, R.id.tvTitle).equals("有理数的加法（刘芳）"));
		assertEquals("刘芳", text(d, R.id.tvMainTeacher));
		assertEquals("育才初级中学", text(d, R.id.tvSchool));
		assertEquals("初中", text(d, R.id.tvLevel));
		assertEquals("上册", text(d, R.id.tvVolume));
		assertEquals(View.VISIBLE, row(d, R.id.tvSchool));
		assertEquals(View.GONE, row(d, R.id.tvTeacherIntroduce));

		// The expected count is computed before the click: praising through the count text adds
		// exactly one.
		String praised = Long.parseLong(text(d, R.id.tvZan)) + 1 + "";
		d.findViewById(R.id.tvZan).performClick();
		waitFor(() -> text(d, R.id.tvZan).equals(praised));
		// The icon shares the praised state with the count, so clicking it now only toasts a
		// refusal.
		d.findViewById(R.id.ivZan).performClick();
		assertEquals("已赞过！", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// Reopening the same video reloads both the count and the praised icon, so the once-only
		// rule holds across visits, not only within one screen.
		VideoDetailsActivity again = open(u.id, 102, 2);
		waitFor(() -> text(again, R.id.tvZan).equals(praised));
		assertEquals(R.drawable.zan2, shadowOf(((ImageView) again.findViewById(R.id.ivZan)).getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.ivZan).performClick();
		assertEquals("已赞过！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void praiseAndFavouriteAfterTheDetailsFailedNeitherCrashNorHang() throws Exception {
		UserModel u = registeredUser("secret1");
		String detail = Server.URL_VIDEO_DETAIL;
		// A path that answers 404 makes the details request fail, so the screen has no video data.
		// The real URL is restored immediately after, so the praise request below uses the normal
		// server.
		Server.URL_VIDEO_DETAIL = server.baseUrl() + "client/none.do"; // answers 404
		VideoDetailsActivity d;
		try {
			d = open(u.id, 11, 1);
			waitForToast("网络错误");
		} finally {
			Server.URL_VIDEO_DETAIL = detail;
		}
		String praises = text(d, R.id.tvZan);
		d.findViewById(R.id.ivZan).performClick();
		Dialog praising = ShadowDialog.getLatestDialog();
		// Praising without details must show its dialog, dismiss it, and leave the count
		// unchanged.
		waitFor(() -> !praising.isShowing());
		assertEquals(praises, text(d, R.id.tvZan));
		d.findViewById(R.id.tvFav).performClick();
		// Favouriting then opens no new dialog, so neither action crashes or leaves a spinner
		// showing.
		assertSame(praising, ShadowDialog.getLatestDialog());
	}

	@Test
	public void removedVideoOfEitherTypeToastsAndCloses() {
		// Ids 99 of type 1 and 6 of type 2 are not served, and either one makes the screen toast
		// and finish.
		VideoDetailsActivity normal = open(0, 99, 1);
		waitFor(normal::isFinishing);
		assertEquals("此视频已下架或已被删除，请浏览其他视频！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		VideoDetailsActivity lecturers = open(0, 6, 2);
		waitFor(lecturers::isFinishing);
		assertEquals("此视频已下架或已被删除，请浏览其他视频！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteTogglesBothWaysAndTheReturnFromSharingRestoresTheStoredIds() throws Exception {
		UserModel u = loggedIn("lisi", "abc123");
		VideoDetailsActivity d = open(u.id, 105, 2);
		waitFor(() -> text(d, R.id.tvTitle).equals("古诗《静夜思》（孙晓）"));
		assertEquals("收藏", text(d, R.id.tvFav));
		// The iv1 icon and the tvFav text toggle the same favourite state.
		d.findViewById(R.id.iv1).performClick();
		waitFor(() -> text(d, R.id.tvFav).equals("已收藏"));

		// Returning with result 0 toasts success and restores video 105 without an id in the
		// intent, including the favourite set on the previous screen.
		VideoDetailsActivity back = returnFromSharing(0);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(back, R.id.tvTitle).equals("古诗《静夜思》（孙晓）"));
		assertEquals("已收藏", text(back, R.id.tvFav));
		back.findViewById(R.id.tvFav).performClick();
		waitFor(() -> text(back, R.id.tvFav).equals("收藏"));

		ShadowToast.reset();
		// With no result extra there is no toast, but the video is still restored and shows the
		// removal just made.
		VideoDetailsActivity again = returnFromSharing(null);
		waitFor(() -> text(again, R.id.tvTitle).equals("古诗《静夜思》（孙晓）"));
		assertEquals("收藏", text(again, R.id.tvFav));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutPraiseFavouriteAndPlayGoToLoginWhichReturnsToTheseDetails() throws Exception {
		VideoDetailsActivity d = open(0, 104, 2);
		waitFor(() -> text(d, R.id.tvTitle).equals("古诗《静夜思》（王丽）"));
		Intent login = null;
		// Each logged-out action starts LoginActivity with the video id and type; the loop keeps
		// the last intent so the login can be completed.
		for (int id : new int[] { R.id.ivZan, R.id.tvFav, R.id.play_video }) {
			d.findViewById(id).performClick();
			login = nextStarted(d);
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(104, login.getLongExtra("video_id", 0));
			assertEquals(2, login.getIntExtra("video_type", 0));
		}
		// The praise icon keeps its unpraised image, because nothing was sent.
		assertEquals(R.drawable.zan1, shadowOf(((ImageView) d.findViewById(R.id.ivZan)).getDrawable()).getCreatedFromResId());

		Intent next = loginThrough(login, "lisi", "abc123");
		assertEquals(VideoDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(104, next.getLongExtra("video_id", 0));
		assertEquals(2, next.getIntExtra("video_type", 0));
		// The returned user id is that of "lisi" in the test data, 2.
		assertEquals(2, next.getLongExtra("user_id", 0));
		VideoDetailsActivity after = Robolectric.buildActivity(VideoDetailsActivity.class, next).setup().get();
		waitFor(() -> text(after, R.id.tvTitle).equals("古诗《静夜思》（王丽）"));
	}

	@Test
	public void loggedOutPlayFromTheSearchResultLogsInAndReturnsToThatSearch() throws Exception {
		SearchParams params = new SearchParams();
		params.name = "数学";
		Activity caller = Robolectric.setupActivity(Activity.class);
		SearchResultActivity.actionStart(caller, params);
		SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class, nextStarted(caller)).setup().get();
		waitFor(() -> text(s, R.id.tvTitle).equals("七年级数学：有理数的加法"));
		// Playing from a search result while logged out goes to login, which returns to the same
		// search with the same params.
		s.findViewById(R.id.btnPlay).performClick();
		Intent next = loginThrough(nextStarted(s), "wangwu", "888888");
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("数学", ((SearchParams) next.getSerializableExtra("searchParams")).name);

		SearchResultActivity again = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
		waitFor(() -> text(again, R.id.tvTitle).equals("七年级数学：有理数的加法"));
		again.findViewById(R.id.btnPlay).performClick();
		Intent play = nextStarted(again);
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		// Once logged in, play opens the player with the video URL served for video 5.
		assertEquals(server.baseUrl() + "video/v5.mp4", play.getStringExtra("url"));
	}

	@Test
	public void shareSheetGoesByTheInstalledApps() {
		VideoDetailsActivity d = open(0, 9, 1);
		waitFor(() -> text(d, R.id.tvTitle).equals("中考英语作文指导"));
		shareToXxt(d);
		// With no target installed, the sheet still offers the entry, but choosing it only toasts;
		// nothing is started and the screen stays open.
		assertEquals("对不起，您没有安装和教育,不能分享！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(d));
		assertFalse(d.isFinishing());

		install(PARENT);
		shareToXxt(d);
		Intent out = nextStarted(d);
		// With only PARENT installed the share goes straight to it, but the class name keeps
		// TEACHER's package prefix.
		assertEquals(new ComponentName(PARENT, TEACHER + ".activity.TopicShareActivity"), out.getComponent());
		assertEquals("9", out.getStringExtra("id"));
		assertTrue(d.isFinishing());

		install(TEACHER);
		VideoDetailsActivity both = open(0, 9, 1);
		waitFor(() -> text(both, R.id.tvTitle).equals("中考英语作文指导"));
		shareToXxt(both);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// With both installed, a chooser titled "选择分享" offers three items; item 2 closes it
		// without sharing, and item 1 shares to PARENT.
		assertEquals("选择分享", shadowOf(choice).getTitle().toString());
		assertEquals(3, shadowOf(choice).getItems().length);
		shadowOf(choice).clickOnItem(2);
		assertNull(nextStarted(both));
		assertFalse(both.isFinishing());
		shareToXxt(both);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(PARENT, nextStarted(both).getComponent().getPackageName());
		assertTrue(both.isFinishing());
	}
}
