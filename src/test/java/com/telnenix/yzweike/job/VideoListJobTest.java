/*
 * Drives VideoListActivity through its launch helper, where the pos string chooses the list: a
 * channel id, "-1" for the top list, "-3" for the logged-in user's history, and "99" for the
 * recommended list expected below. Expected content comes either from fixed test-server data or
 * from the same Api calls the screen makes. Paging is checked by flinging to the end and then
 * counting shown dialogs or adapter entries, so that a finished list is shown to send no further
 * request.
 */
package com.telnenix.yzweike.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.activity.VideoListActivity;
import com.telnenix.yzweike.adapter.VideoTranAdapter;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J6: video lists. */
public class VideoListJobTest extends AppTestBase {

	/**
	 * Launches through actionStart from a blank activity, so the screen receives the exact intent
	 * and extras the app builds rather than a hand-made one.
	 */
	private VideoListActivity open(String pos, String title) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		VideoListActivity.actionStart(caller, pos, title);
		return Robolectric.buildActivity(VideoListActivity.class, nextStarted(caller)).setup().get();
	}

	/**
	 * Each list row holds two videos side by side, so an index maps to row index/2 and column
	 * index%2. For example, index 4 is row 2, left cell, and index 3 is row 1, right cell.
	 */
	private static String cell(ListView list, int index) {
		ViewGroup row = (ViewGroup) list.getChildAt(index / 2);
		return ((TextView) row.getChildAt(index % 2).findViewById(R.id.video_title)).getText().toString();
	}

	@Test
	public void channelListShowsItsVideosStopsAtTheEndAndOpensDetails() {
		VideoListActivity screen = open("1", "同步课堂");
		assertEquals("同步课堂", text(screen, R.id.title));
		ListView list = screen.findViewById(R.id.list);
		// Three rows of two cells means the channel's first page shows up to six videos; cells 0
		// and 4 are checked.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("《静夜思》朗读与赏析", cell(list, 0));
		assertEquals("高一数学：集合与函数", cell(list, 4));

		scrollToEnd(screen);
		waitForToast("没有更多视频！");
		// The list adapter counts rows, not videos, and it is still 3 after the end toast, so no
		// page was appended.
		assertEquals(3, list.getAdapter().getCount());

		((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		// The clicked cell is row 1, right, which is video index 3; the intent shows it as id 5 of
		// type 1.
		Intent details = nextStarted(screen);
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(5, details.getLongExtra("video_id", 0));
		assertEquals(1, details.getIntExtra("video_type", 0));
	}

	/**
	 * Reads ids through the adapter's item count and accessor, not its row count, and waits until
	 * exactly count videos are loaded.
	 */
	private static List<Long> shown(VideoListActivity screen, int count) {
		VideoTranAdapter adapter = (VideoTranAdapter) ((ListView) screen.findViewById(R.id.list)).getAdapter();
		waitFor(() -> adapter.getItemCount() == count);
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			ids.add(adapter.getItem(i).id);
		}
		return ids;
	}

	private static void scrollToEnd(VideoListActivity screen) {
		((ListView) screen.findViewById(R.id.list)).fling(2000);
		// The fling only progresses while the main looper runs. Idling two seconds of fake time
		// lets the scroll settle and any load-more request fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void posChoosesTopListHistoryOrRecommendedAndPagingStopsAtTheEnd() throws Exception {
		Api api = Api.getInstance(RuntimeEnvironment.getApplication());
		VideoListActivity top = open("-1", "排行榜");
		assertEquals(videoIds(api.getTopVideoList(10)), shown(top, 10));
		// Every page load shows a dialog, so an unchanged dialog count after scrolling proves the
		// top list sends no further page request.
		int loads = ShadowDialog.getShownDialogs().size();
		scrollToEnd(top);
		assertEquals(loads, ShadowDialog.getShownDialogs().size());
		assertEquals(Arrays.asList(1L, 3L, 5L, 7L, 8L, 10L, 12L), shown(open("99", "微课推荐"), 7));

		UserModel zhangsan = loggedIn("zhangsan", "123456");
		List<Long> history = videoIds(api.getHistoryVideoList(zhangsan.id, 1, 10));
		VideoListActivity screen = open("-3", "观看记录");
		assertEquals(history, shown(screen, history.size()));
		scrollToEnd(screen);
		waitForToast("没有更多视频！");
		// After the end toast, a second scroll must send no request and must leave the shown ids
		// unchanged.
		int requests = ShadowDialog.getShownDialogs().size();
		scrollToEnd(screen);
		assertEquals(requests, ShadowDialog.getShownDialogs().size());
		assertEquals(history, shown(screen, history.size()));
	}
}
