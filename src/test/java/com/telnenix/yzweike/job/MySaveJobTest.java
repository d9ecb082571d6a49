/*
 * Checks the favourites screen against the server. Eleven favourites are added directly through
 * Api before MySaveActivity opens. The test checks the first load and one pulled page, then
 * removes a row through its confirm dialog. Finally it asks the server for the list again. titles
 * reads only the rows currently laid out, not the whole adapter.
 */
package com.telnenix.yzweike.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.MySaveActivity;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.model.UserModel;
import com.telnenix.yzweike.model.VideoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J17: my favourites. */
public class MySaveJobTest extends AppTestBase {

	@Test
	public void listsPullsNextPageAndRemovesAfterConfirmation() throws Exception {
		UserModel user = registeredUser("secret1");
		Api api = Api.getInstance(RuntimeEnvironment.getApplication());
		// Favourite ids 1..11, each added with the third argument 1, and each call must succeed.
		for (long id = 1; id <= 11; id++) {
			assertTrue(api.addFavorite(id, user.id, 1).checkResult());
		}
		MySaveActivity activity = Robolectric.buildActivity(MySaveActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("高二物理：电磁感应", titles(list).get(0));

		pull(list);
		// One pull raises the adapter count from 11 to 12.
		waitFor(() -> list.getAdapter().getCount() == 12);

		// The child at index 1 is taken as the row to delete, and its title is captured before the
		// click.
		View first = list.getChildAt(1);
		String title = ((TextView) first.findViewById(R.id.video_title)).getText().toString();
		first.findViewById(R.id.delfavorite).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Removal happens only after the dialog's positive button is pressed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		waitFor(() -> list.getAdapter().getCount() == 11);
		Result left = api.getFavVideoList(user.id, 1, 20);
		assertTrue(left.checkResult());
		List<VideoModel> videos = VideoModel.getListSelf(left.data);
		// A server page of up to 20 must now hold exactly 10 favourites, none titled as the
		// removed row.
		assertEquals(10, videos.size());
		for (VideoModel v : videos) {
			assertFalse(title.equals(v.video_title));
		}
	}

	/**
	 * Walks visible children only; rows without a video_title view, such as headers, are skipped
	 * rather than failing.
	 */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.video_title);
			if (t != null) {
				titles.add(t.getText().toString());
			}
		}
		return titles;
	}
}
