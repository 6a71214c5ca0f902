/*
 * Lets a caller pick a view's shape after the first measure by supplying the specs to measure
 * again with.
 */
package com.garsarel.shangzheng.view;

import android.view.View;

/**
 * Gives a measured view its [widthMeasureSpec, heightMeasureSpec] for a second measure pass.
 */
public interface AspectRatio {
	public int[] makeMeasureSpec(View v);
}
