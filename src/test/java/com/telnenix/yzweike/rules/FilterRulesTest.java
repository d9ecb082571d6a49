/*
 * Drives the filter popups of the search screen, the search result screen and the MXZQ list
 * through Robolectric, and checks what each row shows after each tap. Every test needs
 * storeDictionaries to run first, because the popup rows are filled from the SysInfoModel
 * dictionaries that GuideActivity stores. The first test follows one SearchParams from the search
 * popup, through the intent that is started, into SearchResultActivity. The second follows an MXZQ
 * filter query into the lecturer popup and the video that popup starts.
 */
package com.telnenix.yzweike.rules;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.GuideActivity;
import com.telnenix.yzweike.activity.MXZQActivity;
import com.telnenix.yzweike.activity.SearchActivity;
import com.telnenix.yzweike.activity.SearchResultActivity;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SearchParams;
import com.telnenix.yzweike.model.SysInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telnenix.yzweike.job.MxzqJobTest.popup;
import static com.telnenix.yzweike.job.MxzqJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Rules of the filter popups (level cascade from the local dictionaries) and the lecturer popup. */
public class FilterRulesTest extends AppTestBase {

	@Before
	public void storeDictionaries() {
		// setup() takes the guide to resumed, which starts the storing. waitFor then blocks until
		// at least one SysInfoModel row exists, so the popups below read a filled table.
		Robolectric.buildActivity(GuideActivity.class).setup();
		waitFor(() -> WeikeApplication.db.queryCount(SysInfoModel.class) > 0);
	}

	@Test
	public void searchLevelChoiceClearsLowerChoicesAndRebuildsRowsByProp() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.rlSearchParams).performClick();
		// The popup's content view is kept and reused for every later tap. The rows are expected
		// to be rebuilt inside this same view.
		View pop = popup().getContentView();
		tap(pop.findViewById(R.id.plLevel), "初中");
		// Each row lists its heading first, then "全部", then the options for the chosen level. For
		// "初中" that gives three grades, five subjects, two textbooks and three categories.
		assertEquals(Arrays.asList("年级", "全部", "七年级", "八年级", "九年级"), labels(pop, R.id.plGrade));
		assertEquals(Arrays.asList("学科", "全部", "语文", "数学", "英语", "物理", "化学"), labels(pop, R.id.plSubject));
		assertEquals(Arrays.asList("教材", "全部", "人教版", "北师大版"), labels(pop, R.id.plVersion));
		assertEquals(Arrays.asList("分类", "全部", "上册", "下册", "总复习"), labels(pop, R.id.plCategory));
		tap(pop.findViewById(R.id.plGrade), "九年级");
		tap(pop.findViewById(R.id.plVersion), "北师大版");
		tap(pop.findViewById(R.id.plCategory), "总复习");
		assertEquals("九年级", text(search, R.id.tvGrade));

		// Changing the level must clear every lower choice. The grade, textbook and category
		// picked above turn into empty texts, and their rows are rebuilt for "高中".
		tap(pop.findViewById(R.id.plLevel), "高中");
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(search, R.id.tvGrade), text(search, R.id.tvVersion), text(search, R.id.tvCategory)));
		assertEquals(Arrays.asList("年级", "全部", "高一", "高二", "高三"), labels(pop, R.id.plGrade));
		assertEquals(Arrays.asList("教材", "全部", "人教版", "苏教版"), labels(pop, R.id.plVersion));
		// For "小学" the subject row has three subjects and the category row has no "总复习", so the
		// rows depend on the level.
		tap(pop.findViewById(R.id.plLevel), "小学");
		assertEquals(Arrays.asList("学科", "全部", "语文", "数学", "英语"), labels(pop, R.id.plSubject));
		assertEquals(Arrays.asList("分类", "全部", "上册", "下册"), labels(pop, R.id.plCategory));
		tap(pop.findViewById(R.id.plGrade), "五年级");
		tap(pop.findViewById(R.id.plSubject), "数学");
		search.findViewById(R.id.tvSearch).performClick();
		Intent intent = nextStarted(search);
		SearchParams sent = (SearchParams) intent.getSerializableExtra("searchParams");
		// Only the three chosen rows give tags: "1", "13" and "42" for level, grade and subject.
		// Version and category were never chosen, so they stay null rather than empty.
		assertEquals(Arrays.asList("1", "13", "42"), Arrays.asList(sent.level_tag, sent.grade_tag, sent.subject_tag));
		assertNull(sent.version_tag);
		assertNull(sent.category_tag);

		// The same intent builds the result screen. Its popup must restore the choices that were
		// sent, so the chosen grade and level are drawn in search_seleted.
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		waitFor(() -> "分数的初步认识".equals(text(results, R.id.tvTitle)));
		results.findViewById(R.id.rlSearchParams).performClick();
		View again = popup().getContentView();
		assertEquals(Arrays.asList("年级", "全部", "一年级", "三年级", "五年级"), labels(again, R.id.plGrade));
		int chosen = results.getResources().getColor(R.color.search_seleted);
		assertEquals(chosen, label(again, R.id.plGrade, "五年级").getCurrentTextColor());
		assertEquals(chosen, label(again, R.id.plLevel, "小学").getCurrentTextColor());
		// The textbook row has only its heading, without even "全部".
		assertEquals(Arrays.asList("教材"), labels(again, R.id.plVersion));
		// Choosing "全部" for the level clears tvLevel and cuts the grade and subject rows down to
		// heading and "全部".
		tap(again.findViewById(R.id.plLevel), "全部");
		assertEquals("", text(results, R.id.tvLevel));
		assertEquals(Arrays.asList("年级", "全部"), labels(again, R.id.plGrade));
		assertEquals(Arrays.asList("学科", "全部"), labels(again, R.id.plSubject));
	}

	@Test
	public void mxzqLevelRebuildsSchoolsAndLecturerChoiceIsNeededEachTime() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MXZQActivity.actionStart(caller);
		MXZQActivity mxzq = Robolectric.buildActivity(MXZQActivity.class, nextStarted(caller)).setup().get();
		ListView list = mxzq.findViewById(R.id.listView);
		// Before any filter the list holds 11 rows.
		waitFor(() -> list.getCount() == 11);
		mxzq.findViewById(R.id.filter).performClick();
		View pop = popup().getContentView();
		// Picking "高中" fills the school row with two schools. The school and grade chosen next
		// must be dropped when the level becomes "初中", as the empty tvSchool and tvGrade show.
		tap(pop.findViewById(R.id.plLevel), "高中");
		assertEquals(Arrays.asList("学校", "全部", "第一高级中学", "第二高级中学"), labels(pop, R.id.plSchool));
		tap(pop.findViewById(R.id.plSchool), "第二高级中学");
		tap(pop.findViewById(R.id.plGrade), "高三");
		tap(pop.findViewById(R.id.plLevel), "初中");
		assertEquals(Arrays.asList("", ""), Arrays.asList(text(mxzq, R.id.tvSchool), text(mxzq, R.id.tvGrade)));
		assertEquals(Arrays.asList("学校", "全部", "育才初级中学"), labels(pop, R.id.plSchool));
		// query applies the filter. The list must shrink from 11 to 3 rows and show the expected
		// title.
		pop.findViewById(R.id.query).performClick();
		waitFor(() -> list.getCount() == 3 && shows(list, "光的反射定律"));

		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// Comparing content views keeps the wait from passing while the filter popup is still the
		// latest one.
		waitFor(() -> popup().getContentView() != pop && popup().isShowing());
		View lecturers = popup().getContentView();
		assertEquals(Arrays.asList("陈明", "刘芳"), labels(lecturers, R.id.lecturer));
		tap(lecturers.findViewById(R.id.lecturer), "刘芳");
		// The choice is cancelled and must not survive. After reopening, lecturers still points at
		// the popup's content, so the popup reuses its view, and ok gives exactly one new toast
		// asking for a lecturer.
		lecturers.findViewById(R.id.cancel).performClick();
		assertFalse(popup().isShowing());
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		waitFor(() -> popup().isShowing());
		// The count before ok is kept so that the assertion counts only the toast from this press.
		int toasts = ShadowToast.shownToastCount();
		lecturers.findViewById(R.id.ok).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("请选择主讲师!", ShadowToast.getTextOfLatestToast());
		tap(lecturers.findViewById(R.id.lecturer), "陈明");
		lecturers.findViewById(R.id.ok).performClick();
		// With a lecturer chosen, ok starts an activity whose video_id extra is 101.
		assertEquals(101L, nextStarted(mxzq).getLongExtra("video_id", 0));

		// A row with one lecturer does not preselect it: ok still toasts and starts nothing.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		waitFor(() -> popup().isShowing());
		assertEquals(Arrays.asList("赵强"), labels(lecturers, R.id.lecturer));
		lecturers.findViewById(R.id.ok).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertNull(nextStarted(mxzq));
	}

	/**
	 * Returns the first child of row whose text equals text, or fails with an AssertionError.
	 * Every child is cast to TextView, so any other view in the row throws.
	 */
	private static TextView label(View pop, int row, String text) {
		ViewGroup group = pop.findViewById(row);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (text.equals(((TextView) group.getChildAt(i)).getText().toString())) {
				return (TextView) group.getChildAt(i);
			}
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Collects the texts of all children of row in order, heading included. The same TextView cast
	 * as in label applies.
	 */
	private static List<String> labels(View pop, int row) {
		ViewGroup group = pop.findViewById(row);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return texts;
	}
}
