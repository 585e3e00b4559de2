/*
 * Image view that darkens its picture while pressed and performs a click on release only if the
 * finger never left the view. Touch down tints the drawable and records the view bounds; a move
 * outside them clears the tint and sets m_bOutOf, which makes release skip the click.
 */
package com.selrivo.controll;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickEffectImageView extends ImageView{
	private Rect rect;
	boolean m_bOutOf = false;
	public ClickEffectImageView(Context context) {
		super(context);
	}
	public ClickEffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ClickEffectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		// With no drawable every event returns false, giving neither press effect nor click.
		if(getDrawable() != null){
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN: // 0
				// Translucent black drawn with SRC_ATOP darkens only the image's visible pixels,
				// leaving transparent areas clear.
				getDrawable().setColorFilter(0x30000000, PorterDuff.Mode.SRC_ATOP);
				invalidate();
				// Bounds are in parent coordinates, so move points get getLeft/getTop added; a
				// view at left 100 turns touch x 20 into 120.
				rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
				m_bOutOf = false;
				consumed = true; 
                break;
	 		case MotionEvent.ACTION_UP: // 1
	 			getDrawable().clearColorFilter();
				invalidate();
				if(!m_bOutOf)
					this.performClick();
				consumed = true;
				break;
			// A cancelled gesture clears the tint without clicking.
			case MotionEvent.ACTION_CANCEL: // 3
				getDrawable().clearColorFilter();
				invalidate();
				consumed = true;
				break;
			// Once the finger has left, later moves return false.
			case MotionEvent.ACTION_MOVE: // 2
				if(!m_bOutOf){
					// finger left the view bounds: drop the highlight and skip the click
					if(!rect.contains(getLeft()+(int)event.getX(), getTop()+(int)event.getY())){
						getDrawable().clearColorFilter();
						invalidate();
						m_bOutOf = true;
					}
					consumed = true;
				}
				break;
			default:
				break;
			}
		}
		return consumed; 
	}
}
