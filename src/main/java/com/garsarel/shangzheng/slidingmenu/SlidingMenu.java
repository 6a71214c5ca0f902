/*
 * Lays the content over the menu at full size and slides it by translationX, animating over 250 ms
 * to 0 when closed or to openOffset when open. mOpen holds the target state; showMenu and
 * showContent set it before sliding and call a listener only when it changes.
 * onInterceptTouchEvent records the down point and decides whether to take a drag, and
 * onTouchEvent then moves the content with the finger and settles it on release. The menu is made
 * visible before any opening slide and hidden when a close animation finishes.
 */
package com.garsarel.shangzheng.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds a menu behind the content. Opening slides the content aside by the menu's width, which
 * is this view's width less the behind offset, so that strip of the content stays in sight.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** With TOUCHMODE_MARGIN a drag opens the menu only when it starts this close to the edge. */
	private static final int MARGIN_DP = 48;

	private View mMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private boolean mOpen;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mDownOffset;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// index 0, so the content is drawn over it; it is hidden while the menu is closed, as the
		// content may have no background of its own
		menu.setVisibility(mOpen ? VISIBLE : INVISIBLE);
		addView(menu, 0);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content);
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void toggle() {
		if (mOpen) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		// changed is read before mOpen is set, so calling this while already open still slides
		// back to the open offset, as after a drag, without a second onOpen.
		boolean changed = !mOpen;
		mOpen = true;
		slideTo(openOffset());
		if (changed && mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		boolean changed = mOpen;
		mOpen = false;
		slideTo(0);
		if (changed && mCloseListener != null) {
			mCloseListener.onClose();
		}
	}

	/**
	 * Where the content stands while the menu is open: right of the menu in LEFT mode, left of it
	 * in RIGHT mode.
	 */
	private int openOffset() {
		// Example: width 480 and behind offset 80 give a 400-wide menu, so the content stands at
		// 400 in LEFT mode and -400 in RIGHT mode.
		int menuWidth = getWidth() - mBehindOffset;
		return mMode == RIGHT ? -menuWidth : menuWidth;
	}

	private void slideTo(float offset) {
		if (mContent == null) {
			return;
		}
		if (mOpen) {
			showBehind();
			// Clearing the listener keeps a pending close listener from hiding the menu that is
			// now opening.
			mContent.animate().translationX(offset).setDuration(250).setListener(null);
		} else {
			// A cancel also ends the animation, so the flag keeps a cut-short close, as by
			// animate().cancel() at a drag or a layout, from hiding the menu.
			mContent.animate().translationX(offset).setDuration(250)
					.setListener(new AnimatorListenerAdapter() {
						private boolean canceled;

						@Override
						public void onAnimationCancel(Animator animation) {
							canceled = true;
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (!canceled && mMenu != null) {
								mMenu.setVisibility(INVISIBLE);
							}
						}
					});
		}
	}

	private void showBehind() {
		if (mMenu != null) {
			mMenu.setVisibility(VISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mMenu != null) {
			// The menu is measured exactly to the open width, never below 0, so a behind offset
			// wider than this view gives a zero-width menu.
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mBehindOffset, 0),
					MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mContent != null) {
			mContent.layout(0, 0, width, height);
			// a new size moves an open menu's edge, so the content follows it at once
			if (changed && mOpen && !mDragging) {
				mContent.animate().cancel();
				mContent.setTranslationX(openOffset());
			}
		}
		if (mMenu != null) {
			int menuWidth = mMenu.getMeasuredWidth();
			// Example: width 480 and a 400-wide menu put a RIGHT-mode menu at left 80.
			int left = mMode == RIGHT ? width - menuWidth : 0;
			mMenu.layout(left, 0, left + menuWidth, height);
		}
	}

	/**
	 * While the menu is open every touch on the content is taken, to close it by a tap or a drag.
	 * While it is closed a sideways drag is taken where the touch mode allows one.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null || mMenu == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDownOffset = mContent.getTranslationX();
				mDragging = false;
				// The down is taken only when it lands on the shifted content, so taps on the
				// visible menu still reach its children.
				return mOpen && onContent(mDownX);
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				// The drag must pass the touch slop and be more sideways than vertical, so
				// vertical scrolling in the content still works; a closed menu also needs
				// canOpenFrom.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
						&& (mOpen || canOpenFrom(mDownX, dx))) {
					mDragging = true;
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContent == null || mMenu == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// reached only when no child took the touch
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDownOffset = mContent.getTranslationX();
				mDragging = false;
				// When closed, taking the down in any mode but NONE keeps the moves coming here so
				// canOpenFrom can judge them.
				return mOpen ? onContent(mDownX) : mTouchModeAbove != TOUCHMODE_NONE;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				if (!mDragging && Math.abs(dx) > mTouchSlop
						&& (mOpen || canOpenFrom(mDownX, dx))) {
					mDragging = true;
				}
				if (mDragging) {
					mContent.animate().cancel();
					showBehind();
					// Starting from the translation at the down lets a drag carry on from wherever
					// a cut-short animation left the content.
					mContent.setTranslationX(clamp(mDownOffset + dx));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					// settles on the nearer side
					if (Math.abs(mContent.getTranslationX()) > Math.abs(openOffset()) / 2f) {
						showMenu();
					} else {
						showContent();
					}
				} else if (mOpen) {
					showContent();
				}
				return true;
			default:
				return true;
		}
	}

	private boolean onContent(float x) {
		// translationX moves what is drawn without changing getLeft, so both are added.
		float left = mContent.getLeft() + mContent.getTranslationX();
		return x >= left && x < left + mContent.getWidth();
	}

	/**
	 * Whether a closed menu may be dragged open by a drag starting at x and moving by dx.
	 */
	private boolean canOpenFrom(float x, float dx) {
		boolean towardOpen = mMode == RIGHT ? dx < 0 : dx > 0;
		if (!towardOpen) {
			return false;
		}
		switch (mTouchModeAbove) {
			case TOUCHMODE_FULLSCREEN:
				return true;
			case TOUCHMODE_MARGIN:
				// Example: 48 dp at density 2 is a 96 px margin.
				float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
				return mMode == RIGHT ? x > getWidth() - margin : x < margin;
			default:
				return false;
		}
	}

	private float clamp(float offset) {
		int open = openOffset();
		// Works for either sign: open 400 allows 0 to 400, -400 allows -400 to 0, so 450 becomes
		// 400.
		return Math.max(Math.min(offset, Math.max(open, 0)), Math.min(open, 0));
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}
}
