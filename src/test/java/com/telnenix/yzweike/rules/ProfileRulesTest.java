/*
 * Checks the profile screens against the rules the server enforces: favourites, score lookup,
 * field edits, avatar capture and password change. Each test prepares a user through AppTestBase
 * helpers. Where the test acts as another client, it changes server state directly through api().
 * It then drives the screen and reads toasts, dialogs and the stored UserModel. Refusals made on
 * the device are recognised by no dialog being shown at all, while requests that reach the server
 * end with the server's desc as a toast.
 */
package com.telnenix.yzweike.rules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.EditMyInfoActivity;
import com.telnenix.yzweike.activity.ModifyPasswordActivity;
import com.telnenix.yzweike.activity.MySaveActivity;
import com.telnenix.yzweike.activity.QueryScoresActivity;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.UserModel;
import com.telnenix.yzweike.utils.DES;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.telnenix.yzweike.job.MyInfoJobTest.edit;
import static com.telnenix.yzweike.job.MyInfoJobTest.stored;
import static com.telnenix.yzweike.job.PasswordJobTest.change;
import static com.telnenix.yzweike.job.ScoresJobTest.SUBJECTS;
import static com.telnenix.yzweike.job.ScoresJobTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileRulesTest extends AppTestBase {

	/**
	 * The Api bound to the test application, used to change server state directly.
	 */
	private static Api api() {
		return Api.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void favouriteStaysUnlessServerAnswersZeroAndPullPastLastPageKeepsList() throws Exception {
		UserModel user = registeredUser("secret1");
		// Two favourites are added before the screen opens, and the adapter then reports 3
		// entries.
		assertTrue(api().addFavorite(1, user.id, 1).checkResult());
		assertTrue(api().addFavorite(2, user.id, 1).checkResult());
		MySaveActivity activity = Robolectric.buildActivity(MySaveActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Pulling past the last page must toast and keep the 3 entries instead of clearing them.
		pull(list);
		waitForToast("没有更多视频！");
		assertEquals(3, list.getAdapter().getCount());

		// The reset keeps the pull's toast from failing the null check below.
		ShadowToast.reset();
		list.getChildAt(1).findViewById(R.id.delfavorite).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button must start nothing: the latest dialog is still the confirmation, and
		// no toast follows.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog); // no removal started
		assertNull(ShadowToast.getTextOfLatestToast());

		// The row still shows this favourite, so confirming sends a removal that the server
		// refuses. The row must stay, because only a code of zero removes it.
		assertTrue(api().delFavorite(2, user.id).checkResult()); // removed elsewhere meanwhile
		list.getChildAt(1).findViewById(R.id.delfavorite).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("未收藏该视频");
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void scoresFillEachSubjectAndLeaveAbsentOnesEmpty() throws Exception {
		loggedIn("zhangsan", "123456");
		QueryScoresActivity activity = Robolectric.buildActivity(QueryScoresActivity.class).setup().get();
		query(activity, "张小明", "20160101");
		waitFor(() -> text(activity, R.id.tv_name).equals("张小明"));
		// The second query must replace the first result completely. In expected, which follows
		// the order of SUBJECTS, positions 6 to 8 are subjects with no score and must show empty
		// rather than the earlier values.
		query(activity, "李小红", "20160102");
		waitFor(() -> text(activity, R.id.tv_name).equals("李小红"));
		String[] expected = { "121", "135", "117", "92", "88", "79", "", "", "", "52", "22", "28" };
		for (int i = 0; i < SUBJECTS.length; i++) {
			assertEquals(expected[i], text(activity, SUBJECTS[i]));
		}
		// A name and number pair without scores toasts and clears the name and score fields.
		query(activity, "李小红", "20160101");
		waitForToast("没有查询到成绩");
		assertEquals("", text(activity, R.id.tv_name));
		assertEquals("", text(activity, R.id.result_yuwen));
	}

	@Test
	public void profileEditsRefuseBadValuesAndStoreOnlyAfterServersZero() throws Exception {
		UserModel user = registeredUser("secret1");
		// phone is kept to prove that the refused edits change neither the screen nor the stored
		// user.
		String phone = user.dn;
		EditMyInfoActivity activity = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
		// A ten-digit number is refused as a phone number.
		edit(activity, R.id.show_phone, R.id.edit_phone, "2381111222");
		assertEquals("手机号码不正确！", ShadowToast.getTextOfLatestToast());
		// 21 characters are refused, and the value accepted below has exactly 20, which pins the
		// limit at 20.
		edit(activity, R.id.show_schoolname, R.id.edit_schoolname, "一二三四五六七八九十一二三四五六七八九十一");
		assertEquals("学校名称不能超过20个汉字！", ShadowToast.getTextOfLatestToast());
		edit(activity, R.id.show_email, R.id.edit_email, "someone@example");
		assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());
		// No dialog was shown, so none of the three refusals went past the local checks.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals(phone, text(activity, R.id.show_phone));
		assertEquals(phone, stored(user).dn);

		ShadowToast.reset();
		edit(activity, R.id.show_schoolname, R.id.edit_schoolname, "一二三四五六七八九十一二三四五六七八九十");
		waitForToast("成功");
		ShadowToast.reset();
		activity.findViewById(R.id.show_grade).performClick();
		// Picks the eighth grade entry. No view is passed, so the dialog's handler must work from
		// the position alone.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 7, 7);
		waitForToast("成功");
		ShadowToast.reset();
		edit(activity, R.id.show_email, R.id.edit_email, "new.mail@example.org");
		waitForToast("成功");
		assertEquals("new.mail@example.org", text(activity, R.id.show_email));
		assertEquals("new.mail@example.org", stored(user).mail);

		assertTrue(api().login(user.user_name, DES.encryptDES("secret1", DES.key)).checkResult()); // elsewhere: token replaced
		edit(activity, R.id.show_phone, R.id.edit_phone, "13622223333");
		// After the token is replaced, the server refuses and toasts, and both the shown and the
		// stored phone keep the old value.
		waitForToast("登录已失效，请重新登录");
		assertEquals(phone, text(activity, R.id.show_phone));
		assertEquals(phone, stored(user).dn);
	}

	@Test
	public void cameraPictureGoesToCropFromTheFileTheCameraWrote() throws Exception {
		registeredUser("secret1");
		// The provider is registered before the activity starts, so the media store calls reach
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		EditMyInfoActivity activity = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
		activity.findViewById(R.id.re_updateavater).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button asks for a camera capture whose output is xiaoma.jpg in external
		// storage.
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg"));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(photo, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result carries no data, so the crop must read the file that was handed to the
		// camera, as its data Uri shows.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		// The crop asks for an output width of 150 and for the bitmap in the result.
		assertEquals(150, crop.getIntExtra("outputX", 0));
		assertTrue(crop.getBooleanExtra("return-data", false));
	}

	/**
	 * The device's media store, as far as a target below 30 needs it: a file:// address handed to
	 * the camera is scanned first (the path comes as arg), and this store files it under that path.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void passwordRefusalsSendNothingAndWrongOldShowsServersDesc() throws Exception {
		UserModel user = registeredUser("secret1");
		ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// The first three attempts are refused on the device: five characters fall below the
		// minimum of six for the old and new password, and differing new entries fail the match.
		change(activity, "secre", "newpass1", "newpass1");
		assertEquals("原始密码不能小于6位", ShadowToast.getTextOfLatestToast());
		change(activity, "secret1", "newpa", "newpa");
		assertEquals("新密码不能小于6位", ShadowToast.getTextOfLatestToast());
		change(activity, "secret1", "newpass1", "newpass2");
		assertEquals("新密码两次不一致", ShadowToast.getTextOfLatestToast());
		// No dialog was shown, so none of these refusals sent a request.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// Six characters pass the local checks but are wrong, so the toast is the server's desc,
		// and the old password must still log in afterwards.
		change(activity, "secre1", "newpa1", "newpa1");
		waitForToast("原密码错误");
		assertTrue(api().login(user.user_name, DES.encryptDES("secret1", DES.key)).checkResult());

		// Without a user object in WeikeApplication the change ends with the failure toast.
		WeikeApplication.user = null;
		change(activity, "secret1", "newpass1", "newpass1");
		waitForToast("密码修改失败");
	}
}
