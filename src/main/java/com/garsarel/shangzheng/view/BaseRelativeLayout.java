/*
 * Mirrors BaseLinearLayout for RelativeLayout, adding an initAttrs hook for XML attributes. When a
 * constructor receives attributes, init sets the flag and calls initAttrs once with them. When the
 * view is built without attributes, generateLayoutParams passes each child's layout attributes to
 * initAttrs on every call, because the flag is only ever set in init.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseRelativeLayout extends RelativeLayout {

	private boolean initAttrs = false;
	private AspectRatio ratio;

	public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, LayoutInflater.from(context), attrs);
		applyTheme();
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, LayoutInflater.from(context), attrs);
		applyTheme();
	}

	public BaseRelativeLayout(Context context) {
		super(context);
		init(context, LayoutInflater.from(context), null);
		applyTheme();
	}

	public void applyTheme() {
	}

	protected EditText editText(int id) {
		return (EditText) findViewById(id);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		if (!initAttrs) {
			initAttrs(attrs);
		}
		return super.generateLayoutParams(attrs);
	}

	protected void init(Context context, LayoutInflater inflater,
			AttributeSet attrs) {
		// Subclasses overriding init must call super.init for initAttrs to run and for the flag to
		// be set.
		if (attrs != null) {
			initAttrs = true;
			initAttrs(attrs);
		}
	}

	protected void initAttrs(AttributeSet attrs) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a ratio set, the view is measured a second time using the two specs the ratio
		// returns, the first as width and the second as height.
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
