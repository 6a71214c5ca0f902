/*
 * Builds its stars as image views from XML attributes in the constructor, all using one state
 * drawable. The rating is shown by setting the selected state on the first countSelected stars. On
 * an editable bar each star gets a click listener that sets the count to its position plus one.
 * setCountSelected is the only path for both the initial value and later changes.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsarel.shangzheng.R;

/**
 * A row of stars of which the first countSelected are selected. Where it can be edited, a tap on
 * a star selects it and the stars before it.
 */
public class XLHRatingBar extends LinearLayout {

	/**
	 * Not clamped: it may exceed the star count or be negative, and getCountSelected returns it
	 * exactly as set.
	 */
	private int countSelected;

	public XLHRatingBar(Context context) {
		this(context, null);
	}

	/**
	 * Attributes are read by index: 0 starCount, 1 canEdit, 2 dividerWidth, 3 countSelected and
	 * 4 stateResId (a drawable whose selected state is a chosen star), as in the XlHRatingBar
	 * styleable.
	 */
	public XLHRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XlHRatingBar);
		// Defaults when an attribute is absent: 3 stars, not editable, no gap, none selected.
		int starCount = a.getInt(R.styleable.XlHRatingBar_starCount, 3);
		boolean canEdit = a.getBoolean(R.styleable.XlHRatingBar_canEdit, false);
		int dividerWidth = a.getDimensionPixelSize(R.styleable.XlHRatingBar_dividerWidth, 0);
		countSelected = a.getInt(R.styleable.XlHRatingBar_countSelected, 0);
		int stateResId = a.getResourceId(R.styleable.XlHRatingBar_stateResId, 0);
		a.recycle();

		for (int i = 0; i < starCount; i++) {
			ImageView star = new ImageView(context);
			star.setImageResource(stateResId);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The gap goes only before stars after the first, so n stars get n - 1 gaps.
			if (i > 0) {
				params.leftMargin = dividerWidth;
			}
			if (canEdit) {
				// Each star keeps its own final count for its listener, so a tap on the third star
				// sets the count to 3.
				final int count = i + 1;
				star.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCountSelected(count);
					}
				});
			}
			addView(star, params);
		}
		setCountSelected(countSelected);
	}

	public void setCountSelected(int count) {
		countSelected = count;
		for (int i = 0; i < getChildCount(); i++) {
			// For example, a count of 2 on three stars selects the first two and clears the third.
			getChildAt(i).setSelected(i < count);
		}
	}

	public int getCountSelected() {
		return countSelected;
	}
}
