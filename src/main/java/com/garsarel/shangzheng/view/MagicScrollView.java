/*
 * Passes scroll changes on to a MagicScrollDelegate in steps rather than on every pixel. The
 * delegate holds the views added through addMagic. Its onScrollChanged runs when the vertical
 * offset has moved at least SCROLL_DIFF from the last reported offset, in either direction, or
 * when notifyScrollChanged asks for it.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView form of MagicListView: a scroll of at least SCROLL_DIFF pixels starts the
 * magic of the registered views that have come fully into sight.
 */
public class MagicScrollView extends ScrollView {

	private MagicScrollDelegate delegate;
	/**
	 * Vertical offset at the last report to the delegate. It starts at 0, the top.
	 */
	private int lastScrollY;

	public MagicScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MagicScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MagicScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
		delegate = new MagicScrollDelegate();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Compares with the last reported offset, not the previous frame, so small moves add up
		// until their total reaches SCROLL_DIFF. Then the baseline moves to the new offset.
		if (Math.abs(t - lastScrollY) >= MagicScrollDelegate.SCROLL_DIFF) {
			lastScrollY = t;
			delegate.onScrollChanged();
		}
	}

	public void addMagic(IMagicView view) {
		delegate.addMagic(view);
	}

	/**
	 * Runs the visibility check without waiting for a scroll.
	 */
	public void notifyScrollChanged() {
		delegate.onScrollChanged();
	}

}
