/*
 * A LinearLayout base whose constructors all call init with a LayoutInflater and then applyTheme.
 * Both hooks are empty here for subclasses to override. setRatio lets the view remeasure itself
 * against an AspectRatio. The textView, editText and setText helpers cast findViewById results, so
 * the id must name a view of that type.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseLinearLayout extends LinearLayout {

	private AspectRatio ratio;

	public BaseLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init runs from the superclass constructor, so a subclass's field initializers are
		// assigned only after it returns and would overwrite values init stored in those fields.
		init(context, LayoutInflater.from(context), attrs);
		applyTheme();
	}

	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, LayoutInflater.from(context), attrs);
		applyTheme();
	}

	public BaseLinearLayout(Context context) {
		super(context);
		init(context, LayoutInflater.from(context), null);
		applyTheme();
	}

	public void applyTheme() {
	}

	protected EditText editText(int id) {
		return (EditText) findViewById(id);
	}

	protected void init(Context context, LayoutInflater inflater,
			AttributeSet attrs) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The normal pass always runs first; with a ratio set, a second pass uses the first and
		// second entries of its result as the width and height specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ratio != null) {
			int[] specs = ratio.makeMeasureSpec(this);
			super.onMeasure(specs[0], specs[1]);
		}
	}

	public void setRatio(AspectRatio ratio) {
		this.ratio = ratio;
	}

	protected void setText(int id, int resid) {
		textView(id).setText(resid);
	}

	protected void setText(int id, String text) {
		textView(id).setText(text);
	}

	protected TextView textView(int id) {
		return (TextView) findViewById(id);
	}

}
