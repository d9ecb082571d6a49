/*
 * Checks account rules through LoginActivity, RegisterActivity and the my tab of MainActivity.
 * Fields are filled with type from RegisterJobTest, and clickExpecting asserts the toast a click
 * produces. One test swaps the login, register and password-change URLs for a local HttpServer
 * that records the query and body of each request and refuses it, to check where passwords travel.
 * The URLs are static and shared by later tests, so they are restored in finally. Login state is
 * read straight from the UserModel rows in WeikeApplication.db, where islogin marks who is logged
 * in.
 */
package com.telnenix.yzweike.rules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.LoginActivity;
import com.telnenix.yzweike.activity.MainActivity;
import com.telnenix.yzweike.activity.MySaveActivity;
import com.telnenix.yzweike.activity.QueryScoresActivity;
import com.telnenix.yzweike.activity.RegisterActivity;
import com.telnenix.yzweike.activity.SearchResultActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.activity.VideoListActivity;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Server;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SearchParams;
import com.telnenix.yzweike.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static com.telnenix.yzweike.job.RegisterJobTest.type;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of login, register and the my tab. */
public class AccountRulesTest extends AppTestBase {

	/**
	 * Reads the latest toast right after the click, so it only suits validation that toasts at
	 * once. A stale toast with the same text would also pass, which is why callers reset toasts
	 * between repeated messages.
	 */
	private static void clickExpecting(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns islogin of the first stored user with that name, or -1 when none matches, so a
	 * missing user is told apart from 0 and 1.
	 */
	private static long loginState(String name) {
		for (UserModel u : WeikeApplication.db.queryAll(UserModel.class)) {
			if (name.equals(u.user_name)) {
				return u.islogin;
			}
		}
		return -1;
	}

	@Test
	public void loginRegisterAndPasswordChangeSendThePasswordsInTheBodyNotTheAddress() throws Exception {
		List<String[]> seen = new ArrayList<>();
		// Port 0 lets the system choose a free port, which is read back through getAddress when
		// the URLs are built.
		HttpServer catcher = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		catcher.createContext("/", ex -> {
			seen.add(new String[] { ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), UTF_8) });
			// Every request gets code -1, so each Api call below yields a result whose checkResult
			// is false, without needing a real account.
			byte[] refused = "{\"code\":-1,\"desc\":\"-\"}".getBytes(UTF_8);
			ex.sendResponseHeaders(200, refused.length);
			ex.getResponseBody().write(refused);
			ex.close();
		});
		catcher.start();
		String login = Server.URL_LOGIN, register = Server.URL_REGISTER, modify = Server.URL_MODIFY_PWD;
		// All three calls go to the catcher; the originals are kept above and put back in finally,
		// even if a call throws.
		Server.URL_LOGIN = Server.URL_REGISTER = Server.URL_MODIFY_PWD = "http://127.0.0.1:" + catcher.getAddress().getPort() + "/c.do";
		try {
			Api api = Api.getInstance(RuntimeEnvironment.getApplication());
			// The password contains +, / and =, which form encoding must turn into %2B, %2F and
			// %3D. An unencoded body would fail the check on the body below.
			assertFalse(api.login("lisi", "pw+1/=").checkResult());
			assertFalse(api.register("lisi", "pw+1/=", "dn", "1234", "mail").checkResult());
			WeikeApplication.user = new UserModel();
			WeikeApplication.user.access_token = "t";
			assertFalse(api.modifyPassword("2", "pw+1/=", "pw+2/=").checkResult());
		} finally {
			Server.URL_LOGIN = login;
			Server.URL_REGISTER = register;
			Server.URL_MODIFY_PWD = modify;
			catcher.stop(0);
		}
		assertEquals(3, seen.size());
		for (String[] request : seen) {
			// The raw query must never carry a password; the message argument prints the query on
			// failure.
			assertFalse(request[0], request[0].contains("pwd"));
			assertTrue(request[1], request[1].contains("pwd=pw%2B1%2F%3D"));
		}
		// The third request is the password change, and its new password must also be encoded in
		// the body.
		assertTrue(seen.get(2)[1].contains("new_pwd=pw%2B2%2F%3D"));
	}

	@Test
	public void loginRefusesEmptyOrLongNameAndEmptyPasswordBeforeAsking() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only a password is typed, so the first check hit is the empty name.
		type(a, R.id.input_password, "123456");
		clickExpecting(a, R.id.login, "用户名不能为空！");
		// A 31-character name is refused, while the 30-character name typed next passes, so 30 is
		// the largest allowed length.
		type(a, R.id.input_username, "abcdefghijabcdefghijabcdefghijk");
		clickExpecting(a, R.id.login, "用户名长度不能超过30！");
		type(a, R.id.input_username, "abcdefghijabcdefghijabcdefghij");
		type(a, R.id.input_password, "");
		clickExpecting(a, R.id.login, "密码不能为空！");
		// No dialog was ever shown, which proves all three refusals happened before any request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginMarksThePreviousUserLoggedOutAndReturnsToDetailsOrSearchResult() throws Exception {
		// Both users are registered and the first is logged in, so logging in as the second must
		// turn the first user's islogin to 0.
		String first = uniqueName(), second = uniqueName();
		registeredUser(first, "secret1");
		long secondId = registeredUser(second, "secret2").id;
		loggedIn(first, "secret1");

		// With these start arguments, a successful login continues to the details of video 7 and
		// passes the new user's id.
		LoginActivity.actionStart(RuntimeEnvironment.getApplication(), 0, 7, 1, 1);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, nextStartedOnApp()).setup().get();
		type(a, R.id.input_username, second);
		type(a, R.id.input_password, "secret2");
		a.findViewById(R.id.login).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent details = nextStarted(a);
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(7, details.getLongExtra("video_id", 0));
		assertEquals(secondId, details.getLongExtra("user_id", 0));
		assertEquals(0, loginState(first));
		assertEquals(1, loginState(second));
		assertEquals(second, WeikeApplication.getLastUser().user_name);

		SearchParams params = new SearchParams();
		params.name = "数学";
		// Starting login with search params instead makes it continue to SearchResultActivity with
		// the same params.
		LoginActivity.actionStart(RuntimeEnvironment.getApplication(), params, 2);
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class, nextStartedOnApp()).setup().get();
		type(b, R.id.input_username, first);
		type(b, R.id.input_password, "secret1");
		b.findViewById(R.id.login).performClick();
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		Intent search = nextStarted(b);
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("数学", ((SearchParams) search.getSerializableExtra("searchParams")).name);
		// Logging in again reuses the stored rows: there are still two users, and the login flag
		// moves back to the first.
		assertEquals(2, WeikeApplication.db.queryAll(UserModel.class).size());
		assertEquals(1, loginState(first));
		assertEquals(0, loginState(second));
		assertEquals(first, WeikeApplication.getLastUser().user_name);
	}

	@Test
	public void registerChecksEachFieldInTurnThenShowsTheServerRefusal() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits is refused as a phone number before any code is sent, and the button stays
		// enabled, so no countdown started.
		type(a, R.id.input_phone, "1380000000");
		clickExpecting(a, R.id.btnSendCode, "手机号码不正确！");
		assertTrue(a.findViewById(R.id.btnSendCode).isEnabled());

		// Register checks its fields in a fixed order: code present, code accepted (5 digits
		// refused, 6 pass), phone, name, password present, password length at least 6, both
		// passwords equal, email format. Each step fixes only the field just reported, so the next
		// check is reached.
		clickExpecting(a, R.id.register, "请输入验证码！");
		type(a, R.id.input_code, "12345");
		clickExpecting(a, R.id.register, "验证码不正确！");
		type(a, R.id.input_code, "000000");
		clickExpecting(a, R.id.register, "手机号码不正确！");
		type(a, R.id.input_phone, uniquePhone());
		clickExpecting(a, R.id.register, "用户名不能为空！");
		type(a, R.id.input_username, uniqueName());
		clickExpecting(a, R.id.register, "密码不能为空！");
		type(a, R.id.pass, "12345");
		clickExpecting(a, R.id.register, "密码长度不能小于6！");
		type(a, R.id.pass, "123456");
		type(a, R.id.pass2, "123465");
		clickExpecting(a, R.id.register, "两次输入的密码不一样！");
		type(a, R.id.pass2, "123456");
		type(a, R.id.input_emall, "someone@");
		clickExpecting(a, R.id.register, "邮箱格式不正确！");
		// No dialog has been shown, so every refusal so far was decided locally.
		assertNull(ShadowDialog.getLatestDialog());
		type(a, R.id.input_emall, "someone@example.com");
		a.findViewById(R.id.register).performClick();
		// The server refuses the code and this shows as a toast; nothing is started and no user is
		// stored.
		waitForToast("验证码错误");
		assertNull(nextStarted(a));
		assertTrue(WeikeApplication.db.queryAll(UserModel.class).isEmpty());
	}

	@Test
	public void sendCodeCountdownGivesTheButtonBackAtZero() throws Exception {
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		Button send = c.get().findViewById(R.id.btnSendCode);
		// Starts the countdown directly at 2 seconds, skipping the phone check. The button is
		// disabled, shows "1s", and returns enabled with its original label at zero.
		c.get().getMsgCode(false, 2);
		assertFalse(send.isEnabled());
		waitFor(() -> "1s".equals(send.getText().toString()));
		assertFalse(send.isEnabled());
		waitFor(send::isEnabled);
		assertEquals("发送验证码", send.getText().toString());
		// Waiting a further 1.5 seconds and idling the looper proves no late tick overwrites the
		// restored label.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发送验证码", send.getText().toString());
		c.destroy();
	}

	@Test
	public void myTabEntriesNeedLoginAndHistoryShowsUpToTwoRows() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// The tab's views appear asynchronously, so the test waits until one of its rows exists.
		a.findViewById(R.id.tab3).performClick();
		waitFor(() -> a.findViewById(R.id.rl_myclear) != null);
		assertTrue(a.findViewById(R.id.login).isShown());
		assertFalse(a.findViewById(R.id.re_logining).isShown());
		assertEquals(R.drawable.default_avatar, shadowOf(((ImageView) a.findViewById(R.id.user_avater_default)).getDrawable()).getCreatedFromResId());
		// Toasts are reset between the three clicks because each shows the same text, and a
		// leftover toast would pass the next check on its own.
		clickExpecting(a, R.id.rl_record, "没有登录！");
		ShadowToast.reset();
		clickExpecting(a, R.id.rl_mysave, "没有登录！");
		ShadowToast.reset();
		clickExpecting(a, R.id.rl_myqueary, "没有登录！");
		assertNull(nextStarted(a));
		a.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		String name = uniqueName();
		UserModel user = registeredUser(name, "secret1");
		loggedIn(name, "secret1");
		// After login, a pause and resume refreshes the tab. The history area then shows its
		// placeholder, hide_list, and no record rows.
		c.pause().resume();
		assertEquals(name, text(a, R.id.username));
		// Waits until every shown dialog has closed, so that loading has finished before
		// visibility is checked.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertTrue(a.findViewById(R.id.hide_list).isShown());
		assertFalse(a.findViewById(R.id.re_record01).isShown());
		clickExpecting(a, R.id.rl_record, "没有记录！");
		a.findViewById(R.id.rl_mysave).performClick();
		assertEquals(MySaveActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.rl_myqueary).performClick();
		assertEquals(QueryScoresActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		Api api = Api.getInstance(a);
		// Playing video 5 through the Api adds it to the user's history; after the next resume one
		// record row shows and the placeholder hides.
		assertTrue(api.playVideo("5", String.valueOf(user.id), 1).checkResult());
		c.pause().resume();
		waitFor(() -> a.findViewById(R.id.re_record01).isShown());
		assertFalse(a.findViewById(R.id.re_record02).isShown());
		assertFalse(a.findViewById(R.id.hide_list).isShown());
		assertEquals("七年级数学：有理数的加法", text(a, R.id.tv_record01));

		// The newest play comes first: video 2 takes the first row and video 5 moves to the
		// second, and no more than two rows exist.
		assertTrue(api.playVideo("2", String.valueOf(user.id), 1).checkResult());
		c.pause().resume();
		waitFor(() -> a.findViewById(R.id.re_record02).isShown());
		assertEquals("20以内的进位加法", text(a, R.id.tv_record01));
		assertEquals("七年级数学：有理数的加法", text(a, R.id.tv_record02));
		a.findViewById(R.id.re_record02).performClick();
		// A record row opens details for its own video id; the record entry itself opens the full
		// history list with pos "-3".
		assertEquals(5, nextStarted(a).getLongExtra("video_id", 0));
		a.findViewById(R.id.rl_record).performClick();
		Intent records = nextStarted(a);
		assertEquals(VideoListActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("-3", records.getStringExtra("pos"));
	}
}
