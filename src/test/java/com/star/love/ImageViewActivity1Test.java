/*
 * Posts a talk with five images, opens the feed as another user and taps the third thumbnail. It
 * then checks that ImageViewActivity1 opens at that image, that a swipe moves to the next image
 * and that a double tap zooms. touch sends single-pointer events at y 200 to the gallery. settle
 * moves the clock and runs queued main-looper tasks one at a time, so gallery animations can
 * finish. It borrows image from DongtaiAddActivityTest and the feed helpers from
 * DongtaimainActivityTest.
 */
package com.star.love;

import static com.star.love.DongtaiAddActivityTest.image;
import static com.star.love.DongtaimainActivityTest.openFeed;
import static com.star.love.DongtaimainActivityTest.row;
import static com.star.love.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.gallery.ScalableGallery;
import com.selrivo.gallery.ScalableImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LoveTestRunner.class)
public class ImageViewActivity1Test {

	private static void touch(ScalableGallery g, long t, int action, int x) {
		// Down time and event time are the same value for every event sent here.
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 200, 0));
	}

	/* runs the looper a task at a time 16 ms apart: Gallery's fling re-posts itself at once, so Robolectric's clock must move */
	private static void settle() {
		// 100 rounds of 16 ms move the clock 1.6 s in all, running one task per round.
		for (int i = 0; i < 100; i++) {
			SystemClock.sleep(16);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void thumbnailOpensTheViewerAtThatImageToSwipeAndZoom() throws Exception {
		String her = newUser("小芳", 2);
		signIn(her);
		RequestParams params = new RequestParams();
		params.put("content", "五张");
		for (int i = 0; i < 5; i++)
			params.put("image" + i, new File(image("v" + i + ".png", 400, 300)));
		assertEquals("1", post(MyHttpConnection.insertTalk, params).getString("content"));
		signIn(newUser("阿明", 1));

		ListView feed = openFeed();
		ViewGroup thumbs = (ViewGroup) row(feed, 0).findViewById(R.id.secImages);
		assertEquals(4, thumbs.getChildCount());
		// the thumbnail is the stand-in's 100×100 crop (getCropImage) in place of the 1×1 placeholder
		final ImageView thumb = (ImageView) thumbs.getChildAt(2);
		waitFor(() -> thumb.getDrawable().getIntrinsicWidth() == 100);
		thumb.performClick();
		Activity main = (Activity) feed.getContext();
		// Feeds the intent that the thumbnail click started into a new viewer activity.
		ImageViewActivity1 v = Robolectric.buildActivity(ImageViewActivity1.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		final TextView index = (TextView) v.findViewById(R.id.textIndex);
		// Thumbnail index 2 appears as the third of five, counting from 1.
		waitFor(() -> "3 / 5".equals(index.getText().toString()));

		ScalableGallery g = (ScalableGallery) v.findViewById(R.id.gallery);
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x 260 to 40 within 30 ms flings the gallery to the next image.
		touch(g, t, MotionEvent.ACTION_DOWN, 260);
		touch(g, t + 10, MotionEvent.ACTION_MOVE, 200);
		touch(g, t + 20, MotionEvent.ACTION_MOVE, 100);
		touch(g, t + 30, MotionEvent.ACTION_UP, 40);
		settle();
		assertEquals("4 / 5", index.getText().toString());

		// the served 400×300 image is fitted to the 320-pixel-wide screen, a double tap shows it at full size
		final ScalableImageView iv = (ScalableImageView) g.getSelectedView().findViewById(R.id.ivScallable);
		waitFor(() -> iv.getImageWidth() == 400);
		// 320 / 400 = 0.8, the scale that fits the image to the width.
		assertEquals(0.8f, iv.getScale(), 0.01f);
		t = SystemClock.uptimeMillis();
		// Two taps at the same point; the second down comes 100 ms after the first up, close
		// enough to count as a double tap.
		touch(g, t, MotionEvent.ACTION_DOWN, 160);
		touch(g, t + 50, MotionEvent.ACTION_UP, 160);
		touch(g, t + 150, MotionEvent.ACTION_DOWN, 160);
		touch(g, t + 200, MotionEvent.ACTION_UP, 160);
		settle();
		assertEquals(1.0f, iv.getScale(), 0.01f);
	}
}
