/*
 * Covers registration and shares helpers that account tests use for fresh users. A local row is
 * planted with the id the server should give the next user. The test checks that the captcha image
 * changes on request and that sending an SMS code starts a countdown. It then registers with that
 * code. Afterwards the database must hold exactly one user, the new one, under that id and logged
 * in, and MainActivity started from the resulting intent must pick it up as the current user.
 */
package com.telnenix.yzweike.job;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.MainActivity;
import com.telnenix.yzweike.activity.RegisterActivity;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.UserModel;
import com.telnenix.yzweike.utils.DES;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: register. Also the shared helpers for fresh users of the account tests. */
public class RegisterJobTest extends AppTestBase {

	/**
	 * Sets an EditText's text by id; the cast fails if the id is not an EditText.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void sendCodeCountsDownThenRegisterStoresUserInPlaceOfItsStoredCopyAndOpensMain() throws Exception {
		// Registering one user and adding 1 gives the id the next registration is expected to
		// receive.
		long newId = registeredUser(uniqueName(), "secret1").id + 1;
		UserModel stale = new UserModel();
		stale.id = newId;
		stale.user_name = "stale";
		stale.islogin = 1;
		// A stale logged-in row with that id is saved, so registration must overwrite it instead
		// of adding a second row.
		WeikeApplication.db.save(stale);

		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity a = c.get();
		ImageView picture = a.findViewById(R.id.show_identify);
		Bitmap first = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		a.findViewById(R.id.nextone).performClick();
		// nextone must swap in a new bitmap object, not redraw the old one.
		assertNotSame(first, ((BitmapDrawable) picture.getDrawable()).getBitmap());

		String name = uniqueName(), phone = uniquePhone();
		type(a, R.id.input_phone, phone);
		Button send = a.findViewById(R.id.btnSendCode);
		// The code typed later is whatever smsCode returns for this phone around the send click.
		String code = smsCode(phone, () -> {
			send.performClick();
			waitForToast("验证码已发送");
		});
		// Any of 60s, 59s or 58s is accepted to allow a tick or two before the check, and the
		// button stays disabled while counting.
		waitFor(() -> send.getText().toString().matches("(60|59|58)s"));
		assertFalse(send.isEnabled());

		type(a, R.id.input_username, name);
		type(a, R.id.pass, "secret1");
		type(a, R.id.pass2, "secret1");
		type(a, R.id.input_emall, name + "@example.com");
		type(a, R.id.input_code, code);
		a.findViewById(R.id.register).performClick();

		// Registration finishes asynchronously, so the test waits until an activity start is
		// recorded before taking it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = nextStarted(a);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		ArrayList<UserModel> stored = WeikeApplication.db.queryAll(UserModel.class);
		assertEquals(1, stored.size());
		// The single row carries the planted id, with the new name and islogin 1.
		assertEquals(newId, stored.get(0).id);
		assertEquals(name, stored.get(0).user_name);
		assertEquals(1, stored.get(0).islogin);
		c.destroy();

		// Opening main from the registration intent must make the new user current.
		Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals(name, WeikeApplication.user.user_name);
	}
}
