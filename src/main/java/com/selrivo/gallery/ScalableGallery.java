/*
 * Extends Gallery so the image on the selected page can be pinch-zoomed, panned while it is larger
 * than the screen, and settled back when the finger lifts, while a fling becomes a single page
 * step. Every handler finds the ScalableImageView with id ivScallable again inside the selected
 * RelativeLayout page, stores it in imageView, and refreshes parentWidth and parentHeight from
 * parentActivity's display, so parentActivity must be set before touches arrive. The pinch
 * listener sets doubleFinger, and onTouchEvent clears it on ACTION_UP to choose between the
 * pinch-release zoom and the vertical snap.
 */
package com.selrivo.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.star.love.R;

/** 可缩放的gallery */
public class ScalableGallery extends Gallery {
	private ScalableImageView imageView;
	private GestureDetector gestureScanner;

	int parentWidth;// 父窗体的宽度
	int parentHeight;// 父窗体的高度
	int nCount = 0;
	public Activity parentActivity = null;// 窗口
	boolean doubleFinger = false;

	public ScalableGallery(Context context) {
		super(context);
		init();
	}

	public ScalableGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScalableGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		gestureScanner = new GestureDetector(new MySimpleGesture());

		// The listener runs before onTouchEvent and returns false, so the Gallery still handles
		// each event after the pinch step.
		this.setOnTouchListener(new OnTouchListener() {
			float baseValue;
			float originalScale;

			public boolean onTouch(View v, MotionEvent event) {
				View view = getSelectedView();
				if (view instanceof RelativeLayout) {
					imageView = (ScalableImageView) view
							.findViewById(R.id.ivScallable);
					// A new touch clears the pinch baseline and records the starting zoom that
					// each pinch multiplies.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& event.getPointerCount() == 2) {
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
						// The first two-finger move only records the starting finger distance, so
						// zooming begins on the second move.
						if (baseValue == 0) {
							baseValue = value;
						} else {
							// Example: fingers 100 apart at the start and 150 now give 1.5, so a
							// starting zoom of 2 becomes 3, centred on the midpoint between the
							// two pointers.
							float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
							imageView.zoomTo(originalScale * scale,
									event.getX(1) + x / 2, event.getY(1) + y / 2);
							doubleFinger = true;
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View view = getSelectedView();
		if (view instanceof RelativeLayout) {
			getWindowSize(parentActivity);
			imageView = (ScalableImageView) view.findViewById(R.id.ivScallable);
			float[] values = new float[9];
			Matrix m = imageView.getImageMatrix();
			m.getValues(values);
			float width = imageView.getScale() * imageView.getImageWidth();
			float height = imageView.getScale() * imageView.getImageHeight();
			// Only an image larger than the screen in some direction can pan; otherwise a drag
			// always scrolls the Gallery.
			if ((int) width > parentWidth || (int) height > parentHeight) {
				float left = values[Matrix.MTRANS_X];
				float right = left + width;
				Rect r = new Rect();
				imageView.getGlobalVisibleRect(r);
				// Finger moving left: the page turns if it is already shifted right of the screen
				// edge or the image's right edge is inside the screen, else the image pans.
				// Example: screen 720, width 1440, left -720 gives right 720, so the image pans;
				// at left -800 the right edge is 640 and the page turns.
				if (distanceX > 0) {
					if (r.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (right < parentWidth) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						imageView.postTranslate(-distanceX, -distanceY);
					}
				} else if (distanceX < 0) {
					if (r.right < parentWidth) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						imageView.postTranslate(-distanceX, -distanceY);
					}
				}
			} else {
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		// Every fling becomes one D-pad step whatever its velocity, and the Gallery's own fling is
		// skipped because super is not called.
		if (e2.getX() > e1.getX()) {// 上一页
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {// 下一页
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		gestureScanner.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View view = getSelectedView();
			if (view instanceof RelativeLayout) {
				getWindowSize(parentActivity);
				imageView = (ScalableImageView) view
						.findViewById(R.id.ivScallable);
				float width = imageView.getScale() * imageView.getImageWidth();
				float height = imageView.getScale()
						* imageView.getImageHeight();
				// After a pinch, an image narrower than the screen is animated back to
				// getScaleRate around the screen centre.
				if (doubleFinger) {
					float s1 = imageView.getScale();
					float s2 = imageView.getScaleRate();
					doubleFinger = false;
					if (width < parentWidth) {
						imageView.zoomTo(imageView.getScaleRate(), parentWidth
								/ 2, parentHeight / 2, 200);
					}
				} else if ((int) width > parentWidth
						|| (int) height > parentHeight) {
					// Without a pinch, an oversized image is settled vertically; a taller one has
					// a top or bottom gap closed, e.g. screen 1280, height 1600, top 50 gives
					// bottom 1650 and a shift of -50.
					float[] values = new float[9];
					Matrix m = imageView.getImageMatrix();
					m.getValues(values);
					float top = values[Matrix.MTRANS_Y];
					float bottom = top + height;
					if (height > parentHeight) {
						if (top < 0 || bottom > parentHeight) {
							if (top > 0) {
								imageView.postTranslateDur(-top, 200);
							}
							if (bottom < parentHeight) {
								imageView.postTranslateDur(parentHeight
										- bottom, 200);
							}
						}
					} else {
						// An image no taller than the screen that crosses an edge is aligned to
						// it, e.g. screen 1280, height 800, top 600 gives bottom 1400 and a shift
						// of 1280 - 1400 = -120.
						if (top < 0 || bottom > parentHeight) {
							if (top > 0) {
								imageView.postTranslateDur(parentHeight
										- bottom, 200);
							}
							if (bottom < parentHeight) {
								imageView.postTranslateDur(-top, 200);
							}
						}
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		public boolean onDoubleTap(MotionEvent e) {
			View view = getSelectedView();
			if (view instanceof RelativeLayout) {
				getWindowSize(parentActivity);
				imageView = (ScalableImageView) view
						.findViewById(R.id.ivScallable);
				// Double tap toggles between getScaleRate when zoomed past it and 1.0 otherwise,
				// both centred on the screen.
				if (imageView.getScale() > imageView.getScaleRate()) {
					imageView.zoomTo(imageView.getScaleRate(), parentWidth / 2,
							parentHeight / 2, 200);
				} else {
					imageView.zoomTo(1.0f, parentWidth / 2, parentHeight / 2,
							200);
				}
			}
			return true;
		}

		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			return super.onSingleTapConfirmed(e);
		}
	}

	// 获取窗口的大小
	public void getWindowSize(Activity act) {
		// Uses the whole display size rather than the Gallery's own bounds; act must be non-null.
		Display display = act.getWindowManager().getDefaultDisplay();
		parentWidth = display.getWidth();
		parentHeight = display.getHeight();
	}

}
