/*
 * Contract an activity fulfils to host a SlidingMenu: it supplies the view placed behind its
 * content, switches or toggles which side is shown, and hands out the menu itself.
 */
package com.garsarel.shangzheng.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public void setBehindContentView(int layoutResID);

	public void setBehindContentView(View view);

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public void showMenu();

	public void showSecondaryMenu();

	public void showContent();

	public void toggle();

	public void setSlidingActionBarEnabled(boolean b);

	public SlidingMenu getSlidingMenu();

}
