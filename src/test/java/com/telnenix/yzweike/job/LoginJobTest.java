/*
 * Tests LoginActivity. A wrong password shows the server's description as a toast and leaves
 * neither a current user nor a last user. The right password then starts MainActivity, sets the
 * user and records the name as the last user. The forgotten-password link opens the text dialog: a
 * malformed mail is rejected with a toast after the dialog has closed, and a valid one goes to the
 * server, whose answer is toasted.
 */
package com.telnenix.yzweike.job;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.LoginActivity;
import com.telnenix.yzweike.activity.MainActivity;
import com.telnenix.yzweike.app.WeikeApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.telnenix.yzweike.job.RegisterJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J13: login; J14: forgotten password. */
public class LoginJobTest extends AppTestBase {

	@Test
	public void wrongPasswordShowsServerDescThenLoginStoresUserAndOpensMain() throws Exception {
		String name = uniqueName();
		long id = registeredUser(name, "secret1").id;
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.input_username, name);
		type(a, R.id.input_password, "secret2");
		a.findViewById(R.id.login).performClick();
		waitForToast("用户名或密码错误");
		assertNull(WeikeApplication.user);
		// A failed login leaves no last user in the store as well as none in memory.
		assertNull(WeikeApplication.getLastUser());

		type(a, R.id.input_password, "secret1");
		a.findViewById(R.id.login).performClick();
		// peekNextStartedActivity leaves the intent queued, so nextStarted can still read it
		// below.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(id, WeikeApplication.user.id);
		assertEquals(name, WeikeApplication.getLastUser().user_name);
	}

	@Test
	public void forgottenPasswordChecksTheMailThenShowsServerAnswer() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.text_forget).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请输入您注册信息时填写的邮箱地址", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		((EditText) dialog.findViewById(R.id.content)).setText("lisi.example.com");
		dialog.findViewById(R.id.positiveButton).performClick();
		// The positive button closes the dialog before the callback runs, so it is closed even for
		// a rejected mail. The toast is read at once, so the format check must run on the click
		// itself.
		assertFalse(dialog.isShowing());
		assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.text_forget).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.content)).setText("lisi@example.com");
		dialog.findViewById(R.id.positiveButton).performClick();
		// A valid mail goes to the server, so the answer arrives later and is waited for.
		waitForToast("密码已发送到您的邮箱，请查收");
	}
}
