/*
 * Checks the search screen after GuideActivity has filled SysInfoModel. It covers the hot list
 * opening details, and a keyword search with three filters opening SearchResultActivity. It then
 * covers the history list, which is refreshed on resume, relaunches a stored search, and drops an
 * entry when its row is clicked. The popup and tap helpers come from MxzqJobTest.
 */
package com.telnenix.yzweike.job;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.GuideActivity;
import com.telnenix.yzweike.activity.SearchActivity;
import com.telnenix.yzweike.activity.SearchResultActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SearchParams;
import com.telnenix.yzweike.model.SysInfoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.telnenix.yzweike.job.MxzqJobTest.popup;
import static com.telnenix.yzweike.job.MxzqJobTest.tap;
import static org.junit.Assert.assertEquals;

/** J8: search. */
public class SearchJobTest extends AppTestBase {

	@Test
	public void keywordFiltersHistoryAndHotList() {
		Robolectric.buildActivity(GuideActivity.class).setup();
		waitFor(() -> WeikeApplication.db.queryCount(SysInfoModel.class) > 0);
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		ListView hot = search.findViewById(R.id.listHotPlay);
		// The hot list must hold 6 rows; the row at position 1 opens video 8.
		waitFor(() -> hot.getCount() == 6 && shows(hot, "中考数学压轴题：二次函数"));
		hot.performItemClick(hot.getChildAt(1), 1, hot.getItemIdAtPosition(1));
		Intent details = nextStarted(search);
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(8L, details.getLongExtra("video_id", 0));

		((EditText) search.findViewById(R.id.etSearch)).setText("数学");
		search.findViewById(R.id.rlSearchParams).performClick();
		View pop = popup().getContentView();
		tap(pop.findViewById(R.id.plLevel), "初中");
		tap(pop.findViewById(R.id.plGrade), "九年级");
		tap(pop.findViewById(R.id.plCategory), "总复习");
		// The keyword still in etSearch and the three tapped filters go with this search.
		search.findViewById(R.id.tvSearch).performClick();
		Intent result = nextStarted(search);
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, result).setup().get();
		waitFor(() -> "中考数学压轴题：二次函数".equals(text(results, R.id.tvTitle)));

		// History refreshes on resume, so each search is followed by pause and resume before the
		// list is read.
		controller.pause().resume();
		search.findViewById(R.id.tvSearch).performClick();
		nextStarted(search);
		controller.pause().resume();
		ListView history = search.findViewById(R.id.listHistory);
		waitFor(() -> history.getCount() == 2 && shows(history, "数学"));
		history.getChildAt(0).findViewById(R.id.textview).performClick();
		// Clicking a history row's textview relaunches with the stored keyword; level_tag comes
		// back empty.
		SearchParams again = (SearchParams) nextStarted(search).getSerializableExtra("searchParams");
		assertEquals("数学", again.name);
		assertEquals("", again.level_tag);

		// Clicking the row itself, not its textview, removes the entry.
		history.getChildAt(1).performClick();
		waitFor(() -> history.getCount() == 1 && !shows(history, "数学"));
		controller.pause().resume();
		// The removal survives another resume, so it was stored and not only hidden.
		assertEquals(1, history.getCount());
	}
}
