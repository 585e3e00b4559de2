/*
 * Edits profile fields on PersonInfoActivity and checks both the screen and the user fields stored
 * on the server. Nickname goes through a text dialog and education through a list dialog. The
 * living place uses two wheels, provinces and their cities. Birthday uses three pickers whose day
 * range follows month and year. open signs in a new user, keeps their id for server lookups and
 * gives focus to the nickname view. turn drags a NumberPicker one pixel per move until it shows
 * the wanted value. The birthday test then logs out and checks that the next account starts with
 * no birthday.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selrivo.controll.MyUtil;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(LoveTestRunner.class)
public class PersonInfoActivityTest {
	/**
	 * Set by open and used by every server().userField lookup.
	 */
	private int id;

	/* signs in and opens the screen; a tap on a row first hides the keyboard of the focused view */
	private PersonInfoActivity open() throws Exception {
		signIn(newUser("小周", 1));
		id = app().user.getuserID();
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// rowOpensItsPickerWhenNoViewHasFocus skips this step to cover a tap with nothing focused.
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.t_nickName));
		return a;
	}

	private static String text(PersonInfoActivity a, int view) {
		return ((TextView) a.findViewById(view)).getText().toString();
	}

	/* drags a picker slowly with one finger (down lowers the value) until it shows value */
	private static void turn(NumberPicker p, int value) {
		// Idles first so the picker is laid out and has a width and height to aim at.
		shadowOf(Looper.getMainLooper()).idle();
		// To go from 5 to 10, dir is -1 and the finger moves up one pixel per event.
		int x = p.getWidth() / 2, y = p.getHeight() / 2, dir = p.getValue() > value ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// At most 5000 moves, each 500 ms apart, stopping as soon as the value matches, so the
		// picker sees a slow drag.
		for (int i = 0; i < 5000 && p.getValue() != value; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t += 500, MotionEvent.ACTION_MOVE, x, y += dir, 0));
		// Lifts the finger 1000 ms after the last move.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void savesATypedNicknameAndAChosenEducation() throws Exception {
		final PersonInfoActivity a = open();
		a.findViewById(R.id.l_nickName).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etValue)).setText("周周");
		// The negative button saves the typed nickname; the server is checked before the screen.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "周周".equals(server().userField(id, "nickName")));
		waitFor(() -> text(a, R.id.t_nickName).equals("周周"));

		a.findViewById(R.id.l_education).performClick();
		// Item 3 is stored as education "4" and shown as 本科, the same text the feed shows for that
		// value.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitFor(() -> "4".equals(server().userField(id, "education")));
		assertEquals("本科", text(a, R.id.t_education));

		MyUtil.loadUserInfo(app()); // the next start reads the saved login
		assertEquals("周周", app().user.getnickName());
	}

	@Test
	public void rowOpensItsPickerWhenNoViewHasFocus() throws Exception {
		signIn(newUser("小周", 1));
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		a.findViewById(R.id.l_marriage).performClick();
		assertEquals("婚姻状态", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void wheelShowsTheChosenProvincesCitiesAndSavesTheLiving() throws Exception {
		final PersonInfoActivity a = open();
		a.findViewById(R.id.l_living).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.loSelCity).getVisibility());
		NumberPicker province = (NumberPicker) ((ViewGroup) a.findViewById(R.id.shi)).getChildAt(0);
		NumberPicker city = (NumberPicker) ((ViewGroup) a.findViewById(R.id.qu)).getChildAt(0);
		// Before any turn, the city wheel starts with 北京市.
		assertEquals("北京市", city.getDisplayedValues()[0]);
		// Province index 10 is 浙江省; choosing it refills the city wheel with its eleven cities.
		turn(province, 10);
		assertEquals("浙江省", province.getDisplayedValues()[10]);
		assertArrayEquals(new String[] { "杭州市", "宁波市", "温州市", "嘉兴市", "湖州市", "绍兴市", "金华市", "衢州市", "舟山市", "台州市",
				"丽水市" }, city.getDisplayedValues());
		// City index 1 is 宁波市.
		turn(city, 1);
		a.findViewById(R.id.btnSave).performClick();
		waitFor(() -> "187".equals(server().userField(id, "livingDoID")));
		assertEquals("11", server().userField(id, "livingCityID"));
		// The stored and the shown name are compared after trim.
		assertEquals("浙江省-宁波市", server().userField(id, "livingName").trim());
		assertEquals("浙江省-宁波市", text(a, R.id.t_living).trim());
		assertEquals(View.GONE, a.findViewById(R.id.loSelCity).getVisibility());
	}

	@Test
	public void birthdayPickerGivesFebruary29DaysInALeapYear() throws Exception {
		final PersonInfoActivity a = open();
		a.findViewById(R.id.l_birthday).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		NumberPicker year = (NumberPicker) d.findViewById(R.id.yearPicker);
		NumberPicker month = (NumberPicker) d.findViewById(R.id.monthPicker);
		NumberPicker day = (NumberPicker) d.findViewById(R.id.dayPicker);
		// The month is set to 2 first, so the day range follows the year: 2023 gives 28 days, 2024
		// gives 29.
		turn(month, 2);
		turn(year, 2023);
		assertEquals(28, day.getMaxValue());
		turn(year, 2024);
		assertEquals(29, day.getMaxValue());
		turn(day, 29);
		d.findViewById(R.id.btn_ok_alert).performClick();
		// The birthday is stored as the millisecond string of midnight 2024-02-29 in the default
		// time zone.
		final String millis = String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29").getTime());
		waitFor(() -> millis.equals(server().userField(id, "birthday")));
		assertEquals("2024-02-29", text(a, R.id.t_birthday));

		final settingActivity s = Robolectric.buildActivity(settingActivity.class).setup().get();
		// Logging out through settingActivity, followed by open() with a new account, shows an
		// empty birthday.
		s.findViewById(R.id.b_logout).performClick();
		waitFor(() -> s.isFinishing());
		assertEquals("", text(open(), R.id.t_birthday)); // the next account on this phone has none
	}
}
