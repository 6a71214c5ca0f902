/*
 * Decides, gesture by gesture, whether the parents may take the touch. On down it records the
 * start point and forbids the parents to intercept. On a move where the vertical distance from the
 * start exceeds the horizontal, it allows them again, so a mostly vertical drag can scroll the
 * page around it.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner pager. It keeps a sideways drag from the views around it (the sliding menu opens on
 * such drags), and lets them have a mostly vertical one.
 */
public class SuperViewPager extends ViewPager {

	private float startX;
	private float startY;

	public SuperViewPager(Context context) {
		super(context);
	}

	public SuperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = ev.getX();
				startY = ev.getY();
				// Parents clear this request at the start of each gesture, so it is set again on
				// every down.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured from the down point, not the last move. A drag of 30 right and 40 down
				// goes to the parents, while 40 right and 30 down stays here. Once allowed,
				// interception is not forbidden again within the gesture.
				if (Math.abs(ev.getY() - startY) > Math.abs(ev.getX() - startX)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
