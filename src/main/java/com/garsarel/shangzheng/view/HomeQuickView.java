/*
 * Inflates the home quick-entry layout into itself and keeps a reference to its CheckedTextView;
 * no other behaviour is added to the base layout.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.garsarel.shangzheng.R;

public class HomeQuickView extends BaseLinearLayout {

	private CheckedTextView quickView;

	public HomeQuickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomeQuickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeQuickView(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context, LayoutInflater inflater,
			AttributeSet attrs) {
		// The reference is taken during construction, since the base constructor calls init.
		View layout = inflater.inflate(R.layout.view_home_quick, this, true);
		quickView = (CheckedTextView) layout.findViewById(R.id.text_quick);
	}

}
