/*
 * Tests UserDetailActivity, the page that shows another user's intro. open() follows the same path
 * the lists do: it sets tempId, loads the intro with getCoupleIntroPage, then builds the screen.
 * next() waits for and takes the activity the screen starts after a click. The tests cover the
 * intro fields and image strip, the chat gate on photo and profile, the share panel, a photo given
 * as a full address, and a missing tempId.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newPhone;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.post;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyHttpConnection;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(LoveTestRunner.class)
public class UserDetailActivityTest {

	/* as the lists open a user's page: tempId, 11 getCoupleIntroPage, then the screen */
	static UserDetailActivity open(int id) throws Exception {
		// The getCoupleIntroPage answer fills app().m_CoupleIntro, which the screen and later
		// assertions read, so it must be "1" before the activity is built.
		app().tempId = String.valueOf(id);
		RequestParams params = new RequestParams();
		params.put("coupleID", app().tempId);
		assertEquals("1", post(MyHttpConnection.getCoupleIntroPage, params).getString("content"));
		return Robolectric.buildActivity(UserDetailActivity.class).setup().get();
	}

	/* the screen the activity opens next, once its request has come back */
	static Intent next(final UserDetailActivity d) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call of next yields the
		// following started screen.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		return shadowOf(d).getNextStartedActivity();
	}

	static String text(UserDetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheIntroAndOpensItsPages() throws Exception {
		String herPhone = newPhone();
		int her = server().addUser(herPhone, "123456", "小丽", 2);
		String phone = newUser("小明", 1);
		// Her sign-in comes first and mine last, which leaves app().user set to me.
		signIn(herPhone);
		signIn(phone);
		int me = app().user.getuserID();
		// The coordinates are in millionths of a degree: (39.9, 116.4) and (31.23, 121.47) are
		// roughly 1,070 km apart. That fits the 10\d\d pattern below with either decimal
		// separator.
		server().setUserField(me, "latitude", "39900000");
		server().setUserField(me, "longitude", "116400000");
		server().setUserField(her, "latitude", "31230000");
		server().setUserField(her, "longitude", "121470000");
		// Both users have the same contact number, which gives one acquaintance in the t_linkphone
		// text.
		server().addContact(me, "13700000001");
		server().addContact(her, "13700000001");
		// Her two talks hold two pictures and one picture, so the strip has 3 children. The
		// expected name order c, a, b shows the later talk's picture comes first.
		server().addTalk(her, "", "upload/a.jpg,upload/b.jpg", "", 0);
		server().addTalk(her, "", "upload/c.jpg", "", 0);

		UserDetailActivity d = open(her);
		assertEquals("小丽", text(d, R.id.tvTitle));
		assertEquals("1位熟人, 点击查看", text(d, R.id.t_linkphone));
		assertTrue(text(d, R.id.t_adress).matches("10\\d\\d[.,]\\d\\dkm"));
		assertEquals("online", text(d, R.id.t_line));
		LinearLayout strip = (LinearLayout) d.findViewById(R.id.secImages);
		assertEquals(3, strip.getChildCount());

		// Tapping child 1 opens the picture viewer at position 1 with all three names in strip
		// order.
		strip.getChildAt(1).performClick();
		Intent it = next(d);
		assertEquals(ImageViewActivity1.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("img_pos"));
		assertEquals(Arrays.asList("upload/c.jpg", "upload/a.jpg", "upload/b.jpg"), it.getStringArrayListExtra("arrImgName"));
		d.findViewById(R.id.r_dontai).performClick();
		it = next(d);
		assertEquals(taDongtaiActivity.class.getName(), it.getComponent().getClassName());
		// The dynamics page receives her id as the int extra cIdx.
		assertEquals(her, it.getIntExtra("cIdx", 0));
		d.findViewById(R.id.r_linkphone).performClick();
		assertEquals(PhoneFriendList.class.getName(), next(d).getComponent().getClassName());
		// The contacts screen reads app().arrayFriendPhone, which must hold the shared number.
		assertEquals("13700000001", app().arrayFriendPhone.get(0).getfriendPhone());
	}

	@Test
	public void chatsOnlyWithAPhotoAndACompleteProfile() throws Exception {
		int her = server().addUser(newPhone(), "123456", "小丽", 2);
		String phone = newUser("小明", 1);
		signIn(phone);
		UserDetailActivity d = open(her);
		d.findViewById(R.id.l_chat).performClick();
		// With no photo the chat button only shows a prompt, and no screen is started.
		assertEquals("来一张头像吧！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(d).getNextStartedActivity());

		likeSelActivityTest.completeProfile(app().user.getuserID());
		// The profile was changed only on the server, so signing in again reloads app().user
		// before the gate is checked a second time.
		signIn(phone);
		d.findViewById(R.id.l_chat).performClick();
		Intent it = next(d);
		assertEquals(chattingActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(String.valueOf(her), it.getStringExtra("selectedMemberIdx"));
		assertEquals("小丽", it.getStringExtra("selectedMemberName"));
	}

	@Test
	public void sharesFromThePanel() throws Exception {
		int her = server().addUser(newPhone(), "123456", "小丽", 2);
		signIn(newUser("小明", 1));
		UserDetailActivity d = open(her);
		View panel = d.findViewById(R.id.weiboLayout);
		// The panel's visibility is checked after one second of looper time, once showing or
		// hiding has finished.
		d.findViewById(R.id.ivOption).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, panel.getVisibility());
		d.findViewById(R.id.btnWeixin).performClick();
		// The toast text starts with a space, and the panel is expected to close on its own
		// afterwards.
		assertEquals(" 分享成功！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void showsAPhotoGivenAsAFullAddressAndNoTalksWithoutAnId() throws Exception {
		int her = server().addUser(newPhone(), "123456", "小丽", 2);
		signIn(newUser("小明", 1));
		RequestParams params = new RequestParams();
		params.put("content", "一张");
		params.put("image0", new File(DongtaiAddActivityTest.image("full.png", 300, 300)));
		// An image talk of my own is posted so that open(me) below returns my uploaded picture
		// path in getimageList.
		assertEquals("1", post(MyHttpConnection.insertTalk, params).getString("content"));
		open(app().user.getuserID());
		// Her photo is set to server_img plus that path, which is a full address rather than a
		// relative upload path.
		server().setUserField(her, "photo", MyHttpConnection.server_img + app().m_CoupleIntro.getimageList());
		UserDetailActivity d = open(her);
		final ImageView thumb = (ImageView) ((LinearLayout) d.findViewById(R.id.secImages)).getChildAt(0);
		waitFor(() -> thumb.getDrawable().getIntrinsicWidth() > 1); // the picture, not the 1×1 placeholder

		// With tempId empty, the dynamics button must start nothing.
		app().tempId = "";
		d.findViewById(R.id.r_dontai).performClick();
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}
}
