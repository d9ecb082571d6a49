/*
 * Checks two rules of the model layer. Each parser gives null instead of throwing when the JSON is
 * cut off or has the wrong shape. GuideActivity stores the SysInfoModel dictionaries only while
 * the table is empty.
 */
package com.telnenix.yzweike.rules;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.activity.GuideActivity;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.AdvModel;
import com.telnenix.yzweike.model.ChannelModel;
import com.telnenix.yzweike.model.SysInfoModel;
import com.telnenix.yzweike.model.VersionInfoModel;
import com.telnenix.yzweike.model.VideoModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The models' parsers and the stored dictionaries. */
public class ModelParseTest extends AppTestBase {

	@Test
	public void parsersGiveNullOnBadJson() {
		// The cases are: an object where a list is expected, an array where an object is expected,
		// text that is not JSON, a text id, and a body cut off after a key.
		assertNull(VideoModel.getListSelf("{\"id\":1}"));
		assertNull(VideoModel.create("[1]"));
		assertNull(ChannelModel.getListSelf("not json"));
		assertNull(AdvModel.getListSelf("[{\"id\":\"one\"}]"));
		assertNull(VersionInfoModel.create("{\"versioncode\":"));
		VersionInfoModel version = VersionInfoModel.create("{\"versioncode\":\"2\",\"force\":\"1\",\"downloadurl\":\"u\"}");
		assertEquals("2", version.versioncode);
		assertEquals("1", version.force);
		assertEquals("u", version.downloadurl);
	}

	@Test
	public void guideStoresTheDictionariesOnlyWhenTheTableIsEmpty() throws Exception {
		Robolectric.buildActivity(GuideActivity.class).setup();
		waitFor(() -> WeikeApplication.db.queryCount(SysInfoModel.class) == 28);
		WeikeApplication.db.delete(WeikeApplication.db.queryAll(SysInfoModel.class).get(0));
		Robolectric.buildActivity(GuideActivity.class).setup();
		// After one row is deleted the table holds 27, not zero, so the second guide run must not
		// refill it. The loop waits about a second in total before the count is checked.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(200);
			waitFor(() -> true);
		}
		assertEquals(27, WeikeApplication.db.queryCount(SysInfoModel.class));
	}
}
