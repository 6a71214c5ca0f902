/*
 * A LinearLayout that inflates a single tip text view, whose text render replaces; applyTheme only
 * defers to the empty base hook.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.R;

public class HeaderTipView extends BaseLinearLayout {

	private TextView tipView;

	public HeaderTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HeaderTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderTipView(Context context) {
		super(context);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
	}

	@Override
	protected void init(Context context, LayoutInflater inflater,
			AttributeSet attrs) {
		// Called from the base constructor, so tipView is set before any render call can reach it,
		// and tipView has no initializer that would later reset it.
		super.init(context, inflater, attrs);
		View layout = inflater.inflate(R.layout.view_tip_header, this, true);
		tipView = (TextView) layout.findViewById(R.id.text_tip);
	}

	public void render(String tip) {
		tipView.setText(tip);
	}

}
