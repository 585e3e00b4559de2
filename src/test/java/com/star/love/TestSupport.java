package com.star.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.star.backend.BackendServer;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the stand-in, waiting for answers, and signing in as the app does. */
public class TestSupport {
	/**
	 * Shared by all tests in the JVM, so phone numbers never repeat between them.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	public static BackendServer server() {
		return LoveTestRunner.server;
	}

	public static MyGlobal app() {
		return (MyGlobal) RuntimeEnvironment.getApplication();
	}

	/** A phone number no other test uses. */
	public static String newPhone() {
		// "139" and the counter padded to 8 digits, e.g. 5 gives "13900000005". Past 99999999 the
		// number grows beyond 11 digits.
		return String.format("139%08d", counter.incrementAndGet());
	}

	/** Runs the main looper until cond holds: answers come back on the HTTP client's threads. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Runs the main looper's queued messages, so handlers posted from HTTP threads run
			// here before cond is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			// Fails after 60 s, checked only after cond, so a true cond on the last pass still
			// passes.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Posts one request as the screens do and returns the handler's message data (type, state, content). */
	public static Bundle post(int type, RequestParams params) throws Exception {
		// A one-slot array, so the anonymous handler can hand the answer back.
		final Bundle[] answer = new Bundle[1];
		new MyHttpConnection().post(app(), type, params, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.getData();
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** A new user on the stand-in; returns its phone (password 123456). */
	public static String newUser(String nickName, int sex) {
		String phone = newPhone();
		server().addUser(phone, "123456", nickName, sex);
		return phone;
	}

	/** Signs in through 1 PhoneLogin and keeps the user, as the login screen does. */
	public static void signIn(String phone) throws Exception {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("pwd", "123456");
		params.put("clientId", app().readHistory("clientId"));
		// "1" is a successful sign-in. saveUserBaseInfo then keeps the user as the login screen
		// would.
		assertEquals("1", post(MyHttpConnection.PhoneLogin, params).getString("content"));
		MyUtil.saveUserBaseInfo(app());
	}

	/** Drags a pull-to-refresh list (lv is its inner list) down at its top, or up at its bottom, and lets go. */
	public static void pull(ListView lv, boolean up) {
		// Pulling up must start at the bottom, so the last row is selected first.
		if (up)
			lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View p = (View) lv.getParent();
		// Starts mid-height and drags 200 px, a quarter first. With height 800 a pull down goes
		// 400, 450, 600 and lets go at 600.
		int y = p.getHeight() / 2, dy = up ? -200 : 200;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y + dy / 4 },
				{ MotionEvent.ACTION_MOVE, y + dy }, { MotionEvent.ACTION_UP, y + dy } }) {
			long t = SystemClock.uptimeMillis();
			// Sent to the parent pull-to-refresh view, not the inner list, at x 10.
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}
}
