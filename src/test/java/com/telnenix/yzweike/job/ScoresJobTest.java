/*
 * Checks score lookup: an empty name or an empty exam number gives the same toast. A full query
 * fills in the student info and every subject field.
 */
package com.telnenix.yzweike.job;

import android.widget.EditText;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.QueryScoresActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** J18: exam scores. */
public class ScoresJobTest extends AppTestBase {

	/**
	 * Order matters: entry i is checked against expected[i] at 683, so reordering one array
	 * requires reordering the other.
	 */
	public static final int[] SUBJECTS = { R.id.result_yuwen, R.id.result_shuxue, R.id.result_yingyu, R.id.result_wuli, R.id.result_huaxue,
			R.id.result_shengwu, R.id.result_lishi, R.id.result_zhengzhi, R.id.result_dili, R.id.result_yuwenzuowen,
			R.id.result_yingyuzuowen, R.id.result_shuxuetiankong };

	@Test
	public void emptyFieldsToastAndQueryFillsInfoAndEverySubject() throws Exception {
		loggedIn("zhangsan", "123456");
		QueryScoresActivity activity = Robolectric.buildActivity(QueryScoresActivity.class).setup().get();
		query(activity, "", "20160101");
		assertEquals("姓名或考号为空！", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts means the next check can only pass if the second query raised its
		// own toast.
		ShadowToast.reset();
		query(activity, "张小明", "");
		assertEquals("姓名或考号为空！", ShadowToast.getTextOfLatestToast());

		query(activity, "张小明", "20160101");
		// The query answers asynchronously; a filled name marks that the result arrived.
		waitFor(() -> !text(activity, R.id.tv_name).isEmpty());
		assertEquals("20160101", text(activity, R.id.tv_code));
		assertEquals("张小明", text(activity, R.id.tv_name));
		assertEquals("育才初级中学", text(activity, R.id.tv_school));
		assertEquals("城南区", text(activity, R.id.tv_distict));
		String[] expected = { "108", "112", "98", "85", "70", "45", "40", "42", "38", "48", "20", "24" };
		for (int i = 0; i < SUBJECTS.length; i++) {
			assertEquals(expected[i], text(activity, SUBJECTS[i]));
		}
	}

	/**
	 * Fills both boxes and presses search without waiting for the result.
	 */
	public static void query(QueryScoresActivity activity, String name, String number) {
		((EditText) activity.findViewById(R.id.ed_name)).setText(name);
		((EditText) activity.findViewById(R.id.ed_code)).setText(number);
		activity.findViewById(R.id.search).performClick();
	}
}
