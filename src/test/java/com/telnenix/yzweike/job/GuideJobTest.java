/*
 * Tests app start and GuideActivity. The application has made the PHOTO folder before the test
 * body runs. Building the guide leads to SysInfoModel rows in the local store. The pager has two
 * pages with two dots, and selecting page 1 gives dot 1 the feature_point_cur2 background.
 * Clicking the image of the guide_2 page starts MainActivity and finishes the guide.
 */
package com.telnenix.yzweike.job;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.GuideActivity;
import com.telnenix.yzweike.activity.MainActivity;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SysInfoModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: app start and guide. */
public class GuideJobTest extends AppTestBase {

	@Test
	public void startMakesFoldersStoresDictionariesAndLastPageOpensMain() {
		assertTrue(new File(WeikeApplication.PHOTO).isDirectory());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Storing the dictionaries happens in the background, so the test polls the row count
		// instead of checking once.
		waitFor(() -> WeikeApplication.db.queryCount(SysInfoModel.class) > 0);

		ViewPager pager = guide.findViewById(R.id.pager);
		LinearLayout dots = guide.findViewById(R.id.point_linear);
		assertEquals(2, dots.getChildCount());
		pager.setCurrentItem(1);
		assertEquals(R.drawable.feature_point_cur2, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		// Pager children need not follow page order, so the last page is found by its guide_2
		// drawable; child 0 is kept if none matches.
		ImageView last = (ImageView) pager.getChildAt(0).findViewById(R.id.image);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = pager.getChildAt(i).findViewById(R.id.image);
			if (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.guide_2) {
				last = image;
			}
		}
		last.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Clicking the last page both starts MainActivity and finishes the guide.
		assertTrue(guide.isFinishing());
	}
}
