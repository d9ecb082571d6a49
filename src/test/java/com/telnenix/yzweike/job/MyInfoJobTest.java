/*
 * Runs the my-info screen for a freshly registered user. The screen is opened and checked for
 * name, phone and email. The test then edits phone, school and grade, uploads an avatar and opens
 * the password screen, and logs out. Each edit is checked on screen, and the phone is also checked
 * in the local database through stored. The avatar path chains three results: a gallery pick, a
 * crop of the picked Uri, and a 150×150 bitmap returned from the crop. A fresh login afterwards
 * shows what the server kept, and the saved local file must match the image served at the new
 * head_url byte for byte.
 */
package com.telnenix.yzweike.job;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.EditMyInfoActivity;
import com.telnenix.yzweike.activity.ModifyPasswordActivity;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.UserModel;
import com.telnenix.yzweike.utils.DES;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: my info. */
public class MyInfoJobTest extends AppTestBase {

	@Test
	public void showsUserEditsPhoneSchoolGradeUploadsAvatarOpensPasswordAndLogsOut() throws Exception {
		UserModel user = registeredUser("secret1");
		EditMyInfoActivity activity = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
		assertEquals(user.user_name, text(activity, R.id.show_name));
		assertEquals(user.dn, text(activity, R.id.show_phone));
		assertEquals(user.mail, text(activity, R.id.show_email));

		edit(activity, R.id.show_phone, R.id.edit_phone, "13611112222");
		waitForToast("成功");
		assertEquals("13611112222", text(activity, R.id.show_phone));
		// stored re-reads the row from the database, so this checks the saved phone and not just
		// the label.
		assertEquals("13611112222", stored(user).dn);
		edit(activity, R.id.show_schoolname, R.id.edit_schoolname, "育才初级中学");
		waitFor(() -> "育才初级中学".equals(text(activity, R.id.show_schoolname)));
		activity.findViewById(R.id.show_grade).performClick();
		// The grade dialog's entry at index 7 must be the one that shows 初二; reordering that list
		// breaks this step.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		waitFor(() -> "初二".equals(text(activity, R.id.show_grade)));

		activity.findViewById(R.id.re_updateavater).performClick();
		// The negative button takes the gallery branch, as the ACTION_PICK check below confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs anything the click posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// receiveResult delivers the pick result to the activity, which must answer by starting a
		// crop on the same Uri.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		// Advances the main looper 500 ms so delayed work queued after the crop result can run
		// before the upload toast is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitForToast("头像上传成功");
		// The password is encrypted with DES.key before login, the same form the app sends, so
		// this reads the server's own copy of the user.
		Result again = Api.getInstance(RuntimeEnvironment.getApplication()).login(user.user_name, DES.encryptDES("secret1", DES.key));
		assertTrue(again.checkResult());
		// The raw data is the failure message, so a mismatch shows what the server returned.
		assertTrue(again.data, again.data.contains("\"school\":\"育才初级中学\"") && again.data.contains("\"grade\":\"初二\""));
		String headUrl = UserModel.create(again.data).head_url;
		assertEquals(headUrl, stored(user).head_url);
		// The file named ori_<id>.jpg under HEADIMAGEFILE is the local copy kept at upload time.
		byte[] saved = Files.readAllBytes(new File(WeikeApplication.HEADIMAGEFILE + "/ori_" + user.id + ".jpg").toPath());
		// try-with-resources closes the download stream even if the comparison fails.
		try (InputStream in = new URL(headUrl).openStream()) {
			assertArrayEquals(saved, in.readAllBytes());
		}

		activity.findViewById(R.id.modifyPassword).performClick();
		assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Quit must clear both the current and the last user and finish the screen.
		activity.findViewById(R.id.quit).performClick();
		assertNull(WeikeApplication.user);
		assertNull(WeikeApplication.getLastUser());
		assertTrue(activity.isFinishing());
	}

	/** Opens a field by its label, types the value and touches the screen outside it, which ends the edit. */
	public static void edit(Activity activity, int label, int box, String value) {
		// Clicking the label is what reveals the edit box for that field.
		activity.findViewById(label).performClick();
		EditText edit = activity.findViewById(box);
		edit.requestFocus();
		shadowOf(activity).setCurrentFocus(edit); // Robolectric answers getCurrentFocus() from here
		edit.setText(value);
		// DOWN and UP share one downTime and are 10 ms apart, at point (1,1), forming one tap.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Looks up by _id, the database row key, not by the user's id field.
	 */
	public static UserModel stored(UserModel user) {
		return WeikeApplication.db.queryById(user._id, UserModel.class);
	}
}
