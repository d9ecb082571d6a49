/*
 * Base class for the job tests. Before each test it starts one StubServer if none exists, sets the
 * system property, and clears WeikeApplication.user and BaseActivity.isUpdate so no earlier login
 * or update flag carries over. The helpers poll the main looper for conditions, send touch
 * gestures, create and log in accounts through Api with DES-encrypted fields, and search the view
 * tree for text.
 */
package com.telnenix.yzweike;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnenix.yzweike.activity.BaseActivity;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.UserModel;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.utils.DES;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the job tests: one stand-in server for the run, the app pointed at it, static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static and started once, then reused by later tests that see the same field, so server data
	 * such as counts and accounts accumulates across tests.
	 */
	protected static StubServer server;

	@Before
	public void pointAppAtServer() {
		// The property is set only when the server starts and then stays set for the rest of the
		// run.
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("yzweike.server", server.baseUrl());
		}
		WeikeApplication.user = null;
		BaseActivity.isUpdate = false;
	}

	/** Idles the main looper until the condition holds (background tasks report there). */
	protected static void waitFor(BooleanSupplier condition) {
		// The condition is checked before each round, so one that already holds returns without
		// idling. Otherwise up to 500 rounds of idle plus 20 ms, at least 10 s, are tried before
		// the final assert fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	protected static void waitForToast(String text) {
		// Only the most recent toast is compared, so a wanted toast that a later one replaced is
		// not found.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The ids of a successful video list, in order. */
	protected static List<Long> videoIds(Result result) {
		// Success is asserted before parsing, so a failed result stops the test here rather than
		// in VideoModel.
		assertTrue(result.checkResult());
		List<Long> ids = new ArrayList<>();
		for (VideoModel v : VideoModel.getListSelf(result.data)) {
			ids.add(v.id);
		}
		return ids;
	}

	/** Drags a pull-to-refresh list down from its top by three header heights and lets go. */
	protected static void pull(View list) {
		// All events share down time t. The finger goes down at y 10, moves in 60 px steps to 900
		// and lifts at 900. With RATIO 3 the list sees pull (900 - 10) / 3 = 296 px, past the
		// threshold for any header up to that height, so the release starts a refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 900; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	/** The activity that the given one started last, or null. */
	protected static Intent nextStarted(Activity activity) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so repeated calls
		// walk through the started intents and return null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Also any started activity on the application. */
	protected static Intent nextStartedOnApp() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Logs a seed user in through the app's Api and the local store, as LoginActivity leaves it. */
	protected static UserModel loggedIn(String name, String password) throws Exception {
		// The password goes out DES-encrypted with DES.key, the same way registeredUser sends it.
		Result result = Api.getInstance(RuntimeEnvironment.getApplication()).login(name, DES.encryptDES(password, DES.key));
		assertTrue(result.checkResult());
		UserModel user = UserModel.create(result.data);
		// The user is saved in the local store with islogin set as well as kept in memory, so code
		// that restores a user from the store finds this one even after the in-memory user is
		// cleared.
		user.islogin = 1;
		WeikeApplication.db.save(user);
		WeikeApplication.user = user;
		return user;
	}

	public static String uniqueName() {
		// nanoTime keeps names from clashing between tests that share one server.
		return "u" + System.nanoTime();
	}

	public static String uniquePhone() {
		// The phone is "15" plus nine zero-padded digits of nanoTime: ...123456789 gives
		// "15123456789", and ...42 gives "15000000042".
		return "15" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	/** Runs send (which must end once the code went out) and reads the code the stand-in's SMS gateway prints. */
	public static String smsCode(String phone, Runnable send) {
		// System.out is swapped for a buffer while send runs and is restored in finally, even on
		// failure. The captured text is echoed back so the output still appears. The first "SMS
		// code for <phone>: digits" line found gives the code, so the print must happen in this
		// JVM before send returns.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			send.run();
		} finally {
			System.setOut(out);
			out.print(buf);
		}
		Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(buf.toString());
		assertTrue("no SMS code for " + phone, m.find());
		return m.group(1);
	}

	/** A new account on the server (not stored locally). */
	public static UserModel registeredUser(String name, String password) throws Exception {
		Api api = Api.getInstance(RuntimeEnvironment.getApplication());
		String phone = uniquePhone();
		// The phone is encrypted once, and the same cipher text is used for the code request and
		// for registration.
		String dn = DES.encryptDES(phone, DES.key);
		String code = smsCode(phone, () -> assertTrue(api.getMsgCode(dn).checkResult()));
		Result r = api.register(name, DES.encryptDES(password, DES.key), dn, code, DES.encryptDES(name + "@example.com", DES.key));
		assertTrue(r.checkResult());
		// The user comes from the register response and is neither saved to the store nor set as
		// the current user.
		return UserModel.create(r.data);
	}

	/** A new account, logged in as LoginActivity leaves it. */
	protected static UserModel registeredUser(String password) throws Exception {
		String name = uniqueName();
		// Registers, then logs in through loggedIn, so the returned user comes from the login
		// response.
		registeredUser(name, password);
		return loggedIn(name, password);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shows(View root, String text) {
		// isShown also requires every ancestor to be visible, unlike AppStart.print, and the whole
		// text must match exactly.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
