package com.garsarel.shangzheng.view;

import android.view.View;

public interface IMagicView {

	/**
	 * Starts magic(Animation).
	 */
	public void startMagic();

	/**
	 * Indicates whether magic should be started to show.
	 */
	public boolean needMagic();

	/**
	 * The view whose visible rectangle MagicScrollDelegate measures before starting.
	 */
	public View getView();

	/**
	 * number of pixels should be displayed before magic to show.
	 */
	public int showMagicEarly();

}
