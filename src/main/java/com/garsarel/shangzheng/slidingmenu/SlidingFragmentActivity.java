/*
 * Wraps every content view in one SlidingMenu that becomes the window's content, with the menu
 * view placed behind it. onCreate must run before any setContentView or setBehindContentView,
 * since they all use the SlidingMenu made there. The resource overloads inflate against the
 * SlidingMenu so the root's layout params are resolved for it, then pass to the view-and-params
 * overloads. Views given without params fill both ways. The menu control calls go straight to the
 * SlidingMenu.
 */
package com.garsarel.shangzheng.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * An activity whose content view lies over a menu: setContentView gives the content and
 * setBehindContentView the menu, and both can be found with findViewById.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only made here: the window gets it with the first setContentView, so subclasses may
		// still request window features after this.
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
		// The SlidingMenu is attached to the window only on the first call; later calls just swap
		// the content inside it.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		// This never attaches anything to the window, so the menu is seen only once content has
		// also been set.
		mSlidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * There is only the one menu.
	 */
	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	/**
	 * The app's windows have no action bar, so there is nothing to slide with the content.
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
