/*
 * A ListView that feeds its scroll events into a MagicScrollDelegate, so registered magic views
 * start once they come into view; notifyScrollChanged runs the same check without scrolling.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class MagicListView extends ListView {

	private MagicScrollDelegate delegate;
	/**
	 * Starting at -SCROLL_DIFF lets the first onScroll with a top of 0 pass the threshold, since
	 * |0 - (-5)| = 5.
	 */
	private int lastScrollY = -MagicScrollDelegate.SCROLL_DIFF;

	public MagicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MagicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MagicListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		delegate = new MagicScrollDelegate();
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int scrollY = 0;
				if (getChildCount() > 0) {
					// The first child's top stands in for the scroll offset, and an empty list
					// uses 0; the delegate runs only after a change of at least SCROLL_DIFF
					// pixels.
					scrollY = getChildAt(0).getTop();
				}
				if (Math.abs(scrollY - lastScrollY) >= MagicScrollDelegate.SCROLL_DIFF) {
					lastScrollY = scrollY;
					delegate.onScrollChanged();
				}
			}
		});
	}

	public void addMagic(IMagicView view) {
		delegate.addMagic(view);
	}

	public void notifyScrollChanged(){
		delegate.onScrollChanged();
	}

}
