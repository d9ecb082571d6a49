/*
 * Checks how search parameters reach the server and how the search screens keep their state. The
 * first test calls Api directly and reads the request it logged under the "Api" tag. The second
 * drives SearchActivity under two logins and counts SearchHistoryModel rows per user. The third
 * pages SearchResultActivity on a fixed screen size. The expected ids follow the data the Api is
 * served in these tests.
 */
package com.telnenix.yzweike.rules;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.SearchActivity;
import com.telnenix.yzweike.activity.SearchResultActivity;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.MXZQChapterModel;
import com.telnenix.yzweike.model.SearchHistoryModel;
import com.telnenix.yzweike.model.SearchParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telnenix.yzweike.job.SearchResultJobTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules under J8 and J9: Api's tag mapping, SearchParams.reset, search history, result paging. */
public class SearchRulesTest extends AppTestBase {

	@Test
	public void emptyZeroOrNullTagsGoAsMinusOneAndResetKeepsCategoryAndZone() {
		Api api = Api.getInstance(RuntimeEnvironment.getApplication());
		SearchParams p = new SearchParams();
		p.name = "数学";
		p.level_tag = "0";
		p.grade_tag = "";
		p.subject_tag = null;
		p.version_tag = "0";
		p.category_tag = null;
		// "0", empty and null tags all count as unset. The logged request carries each of them as
		// -1, and the result is videos 5, 8 and 10.
		assertEquals(Arrays.asList(5L, 8L, 10L), videoIds(api.searchVideoList(p, 1, 20)));
		// The request is taken from the first logged line that contains searchVideoList.do. get()
		// fails the test if no such line was logged.
		String sent = ShadowLog.getLogsForTag("Api").stream().filter(l -> l.msg.contains("searchVideoList.do")).findFirst().get().msg;
		for (String key : new String[] { "level", "grade", "subject", "version", "category" }) {
			assertTrue(sent, sent.contains(key + "=-1"));
		}

		p = new SearchParams();
		p.level_tag = "3";
		p.school_tag = "0";
		p.grade_tag = "";
		p.subject_tag = "41";
		p.version_tag = null;
		p.category_tag = "0";
		// The same rule holds for the MXZQ chapter search. School "0" is ignored and chapter 205
		// comes back, and swapping the subject for category 73 finds it too.
		assertEquals(Arrays.asList(205L), chapterIds(api.getSearchMXZQChapterList(p, 1, 10)));
		p.subject_tag = null;
		p.category_tag = "73";
		assertEquals(Arrays.asList(205L), chapterIds(api.getSearchMXZQChapterList(p, 1, 10)));

		p = new SearchParams();
		p.name = "数学";
		p.level = "初中";
		p.level_tag = "2";
		p.school_tag = "63";
		p.category = "总复习";
		p.category_tag = "73";
		p.zone = "z1";
		// reset empties name, level and every tag except category_tag, and keeps category and
		// zone. A search after it still honours the category and gives videos 8, 9 and 12.
		p.reset();
		assertEquals(Arrays.asList("", "", "", "", "", "", "", "总复习", "73", "z1"),
				Arrays.asList(p.name, p.level, p.level_tag, p.school_tag, p.grade_tag, p.subject_tag, p.version_tag, p.category, p.category_tag, p.zone));
		assertEquals(Arrays.asList(8L, 9L, 12L), videoIds(api.searchVideoList(p, 1, 20)));
	}

	@Test
	public void historyKeptOncePerUserAndKeywordNewestThreeShownClearedPerUser() throws Exception {
		long lisi = loggedIn("lisi", "abc123").id;
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		// Of six searches, the repeated keyword is stored once and the empty one not at all,
		// leaving 4 rows. Every search still starts SearchResultActivity.
		for (String keyword : new String[] { "语文", "英语", "语文", "", "物理", "化学" }) {
			((EditText) search.findViewById(R.id.etSearch)).setText(keyword);
			search.findViewById(R.id.tvSearch).performClick();
			assertEquals(SearchResultActivity.class.getName(), nextStarted(search).getComponent().getClassName());
		}
		assertEquals(4, historyOf(lisi));
		// The history is expected to be reread on resume, so the list is read only after this
		// cycle.
		controller.pause().resume();
		ListView history = search.findViewById(R.id.listHistory);
		// The rows show the newest three, newest first. The repeat of the first keyword did not
		// move it forward, so the third row is the second keyword.
		waitFor(() -> Arrays.asList("化学", "物理", "英语").equals(rows(history)));

		long wangwu = loggedIn("wangwu", "888888").id;
		((EditText) search.findViewById(R.id.etSearch)).setText("语文");
		search.findViewById(R.id.tvSearch).performClick();
		controller.pause().resume();
		waitFor(() -> Arrays.asList("语文").equals(rows(history)));
		// Child 1 follows the single history row. Clicking it must clear only this user's rows and
		// leave the first user's 4.
		history.getChildAt(1).performClick();
		assertEquals(0, historyOf(wangwu));
		assertEquals(4, historyOf(lisi));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void headerOnlyFromFirstPageEndStopsPagingNoMatchHidesHeader() {
		// A fixed screen size and touch mode keep the visible rows the same on every run, so
		// scrollToEnd loads pages the same way each time.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		SearchResultActivity.actionStart(caller, new SearchParams());
		SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class, nextStarted(caller)).setup().get();
		ListView grid = page.findViewById(R.id.list);
		// The first page gives 5 entries and its first title heads the screen. Loading the second
		// page, for 6 entries, must not change that title.
		waitFor(() -> grid.getCount() == 5);
		assertEquals("《静夜思》朗读与赏析", text(page, R.id.tvTitle));
		scrollToEnd(grid);
		waitFor(() -> grid.getCount() == 6);
		assertEquals("《静夜思》朗读与赏析", text(page, R.id.tvTitle));
		scrollToEnd(grid);
		// The third scroll adds no entry and ends when the loading dialog has closed. A fourth
		// scroll toasts the end, and the count stays 6.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && shows(grid, "高三语文：文言文阅读技巧"));
		scrollToEnd(grid);
		waitForToast("没有更多信息了");
		assertEquals(6, grid.getCount());

		((EditText) page.findViewById(R.id.etSearch)).setText("没有这门课");
		page.findViewById(R.id.tvSearch).performClick();
		waitForToast("没有匹配的数据");
		// A keyword with no match hides the llFirst header and empties the list.
		assertEquals(View.GONE, page.findViewById(R.id.llFirst).getVisibility());
		assertEquals(0, grid.getCount());

		((EditText) page.findViewById(R.id.etSearch)).setText("");
		page.findViewById(R.id.tvSearch).performClick();
		// An empty keyword brings back 5 entries and the header, and paging starts again from the
		// first page, so the next scroll loads the sixth entry.
		waitFor(() -> grid.getCount() == 5 && page.findViewById(R.id.llFirst).isShown());
		scrollToEnd(grid);
		waitFor(() -> grid.getCount() == 6);
	}

	private static long historyOf(long user) {
		// Counts the stored history rows with this user_id.
		return WeikeApplication.db.query(new QueryBuilder(SearchHistoryModel.class).where("user_id = ?", new Object[] { user })).size();
	}

	/**
	 * Collects the texts of shown textview rows only. Children without that view, or with it
	 * hidden, are skipped.
	 */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView row = list.getChildAt(i).findViewById(R.id.textview);
			if (row != null && row.isShown()) {
				texts.add(row.getText().toString());
			}
		}
		return texts;
	}

	private static List<Long> chapterIds(Result result) {
		// Success is asserted first, before data is parsed into chapters.
		assertTrue(result.checkResult());
		List<Long> ids = new ArrayList<>();
		for (MXZQChapterModel c : MXZQChapterModel.getListSelf(result.data)) {
			ids.add(c.id);
		}
		return ids;
	}
}
