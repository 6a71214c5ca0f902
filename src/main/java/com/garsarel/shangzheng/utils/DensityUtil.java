/*
 * Converts dp and sp to whole pixels using the system display metrics. The 0.5 added before the
 * cast rounds positive values to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is
 * 5.
 */
package com.garsarel.shangzheng.utils;

import android.content.res.Resources;

/**
 * dp and sp to pixels by the screen's metrics. Used in static initialisers, so it takes no Context.
 */
public class DensityUtil {

	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(float spValue) {
		final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
