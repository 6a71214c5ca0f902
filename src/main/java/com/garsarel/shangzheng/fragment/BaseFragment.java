/*
 * Gives each page a title, an icon id and a visible flag, and turns the pager's visibility
 * callback into a call of lazyLoad, so subclasses load their data only when the page is shown.
 */
package com.garsarel.shangzheng.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the pages: lazyLoad runs each time the page becomes visible to the user, and isVisible
 * tells whether it is now.
 */
public abstract class BaseFragment extends Fragment {

	protected boolean isVisible;
	private String title;
	protected int iconId;

	/**
	 * A pager adapter calls this as its pages come and go, possibly before onCreateView, so
	 * lazyLoad must check that its views exist.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Set before lazyLoad runs, so a subclass can read isVisible inside it; it also turns
		// false when the page is hidden, and then no lazyLoad call follows.
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getIconId() {
		return iconId;
	}
}
