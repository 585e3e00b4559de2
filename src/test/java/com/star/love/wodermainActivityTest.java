/*
 * Tests the own-profile screen: its header shows the signed-in user, each row starts its screen,
 * and the photo and background can be replaced. Replacing an image is a chain of activities run by
 * hand. Tapping the image opens an action sheet for a result, and the chosen row leads to a
 * gallery or camera intent. That result leads to the crop screen, and saving the crop starts an
 * upload whose stored copy is read back from the backend. Each hop is passed on with
 * receiveResult, because Robolectric only records started activities.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.controll.MyUtil;
import com.selrivo.crop.CropImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(LoveTestRunner.class)
public class wodermainActivityTest {

	/**
	 * Signs in a new user with the given nickname before building the screen, so the header can be
	 * checked against it.
	 */
	private static wodermainActivity open(String nick) throws Exception {
		signIn(newUser(nick, 1));
		return Robolectric.buildActivity(wodermainActivity.class).setup().get();
	}

	/* a 400x300 photo, as the gallery or the camera gives it */
	private static void photo(OutputStream out) throws Exception {
		// Writes an all-black 400×300 JPEG and closes the stream, so callers can pass a freshly
		// opened stream.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
		out.close();
	}

	/* taps the photo or background, picks a row of the sheet and returns what that row starts */
	private static Intent choose(wodermainActivity w, int view, int row) {
		w.findViewById(view).performClick();
		// The sheet is started for a result, so its intent comes from the for-result queue and is
		// used to build the ActionSheetActivity.
		Intent it = shadowOf(w).getNextStartedActivityForResult().intent;
		ActionSheetActivity s = Robolectric.buildActivity(ActionSheetActivity.class, it).setup().get();
		((ViewGroup) s.findViewById(R.id.contentLayout)).getChildAt(row).findViewById(R.id.btnSelect).performClick();
		// Runs main-looper work posted up to one second ahead, so anything the sheet delays after
		// the tap is done before its result is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(w).receiveResult(it, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The intent the screen starts in answer to the choice is the gallery or camera request
		// that the caller checks.
		return shadowOf(w).getNextStartedActivityForResult().intent;
	}

	/* saves the crop and waits for the upload it starts; returns the stored path */
	private static String cropAndUpload(wodermainActivity w, String field) throws Exception {
		// The crop screen is the next activity started for a result once the picked or captured
		// image comes back.
		Intent crop = shadowOf(w).getNextStartedActivityForResult().intent;
		CropImage c = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		c.findViewById(R.id.b_save).performClick();
		shadowOf(w).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		waitFor(() -> "上传成功。".equals(ShadowToast.getTextOfLatestToast()));
		// The upload must have finished, with the progress dialog at 100, before the stored path
		// is read.
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		String path = server().userField(app().user.getuserID(), field);
		// Fetches the uploaded file over HTTP; whatever the 400×300 input, the stored copy must be
		// 320×288.
		BufferedImage stored = ImageIO.read(new URL(server().baseUrl() + path));
		assertEquals(320, stored.getWidth());
		assertEquals(288, stored.getHeight());
		return path;
	}

	@Test
	public void showsTheHeaderAndOpensEachRow() throws Exception {
		wodermainActivity w = open("小吴");
		int id = app().user.getuserID();
		assertEquals("小吴", ((TextView) w.findViewById(R.id.t_name)).getText().toString());
		assertEquals("ID:" + id, ((TextView) w.findViewById(R.id.t_info)).getText().toString());
		// Parallel arrays: a click on rows[i] must start screens[i]. t_complite opens the
		// personal-info screen.
		int[] rows = { R.id.r_like, R.id.r_dongtai, R.id.r_friend, R.id.r_card, R.id.r_exam, R.id.r_setting, R.id.t_complite };
		Class<?>[] screens = { souMainActivity.class, taDongtaiActivity.class, friendMainActivity.class, cardMainActivity.class,
				examMainActivity.class, settingActivity.class, PersonInfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			w.findViewById(rows[i]).performClick();
			Intent it = shadowOf(w).getNextStartedActivity();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			// Only the talk row is checked for an extra: the user's own ID as cIdx.
			if (rows[i] == R.id.r_dongtai)
				assertEquals(id, it.getIntExtra("cIdx", 0));
		}
		// Once a real name is set, the card row starts nothing and shows the verified toast
		// instead.
		app().user.setrealName("张三");
		w.findViewById(R.id.r_card).performClick();
		assertNull(shadowOf(w).getNextStartedActivity());
		assertEquals("您已认证。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changesThePhotoFromTheGallery() throws Exception {
		wodermainActivity w = open("小郑");
		Intent gallery = choose(w, R.id.ivPhoto, 1);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A file URI in the app's cache stands for the gallery's answer.
		File picked = new File(app().getCacheDir(), "picked.jpg");
		photo(new FileOutputStream(picked));
		shadowOf(w).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String path = cropAndUpload(w, "photo");
		assertEquals(path, app().user.getphoto());
		final ImageView iv = (ImageView) w.findViewById(R.id.ivPhoto);
		// The photo loads asynchronously; it is matched by the drawable's simple name because
		// RoundedDrawable is not imported here.
		waitFor(() -> iv.getDrawable() != null && iv.getDrawable().getClass().getSimpleName().equals("RoundedDrawable"));
		// Drops the in-memory user and reloads the saved login, proving the new path was persisted
		// as well as set.
		app().user.recycle();
		MyUtil.loadUserInfo(app()); // the next start reads the saved login
		assertEquals(path, app().user.getphoto());
	}

	@Test
	public void changesTheBackgroundWithTheCamera() throws Exception {
		wodermainActivity w = open("小孙");
		Intent camera = choose(w, R.id.ivBack, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names in EXTRA_OUTPUT where the picture must go. The test writes the
		// photo there and returns an empty result intent.
		photo(app().getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(w).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(cropAndUpload(w, "background"), app().user.getbackground());
		final ImageView iv = (ImageView) w.findViewById(R.id.ivBack);
		// Once loaded, the background shows as a plain bitmap 200 pixels wide.
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 200);
	}

	@Test
	public void backFromTheSheetLetsThePhotoBeTappedAgain() throws Exception {
		wodermainActivity w = open("小钱");
		w.findViewById(R.id.ivPhoto).performClick();
		ActionSheetActivity s = Robolectric.buildActivity(ActionSheetActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
		// A full down-and-up of the back key must finish the sheet without any choice.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		// After a cancelled sheet, a second tap must start the sheet again.
		w.findViewById(R.id.ivPhoto).performClick();
		assertEquals(ActionSheetActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}
}
