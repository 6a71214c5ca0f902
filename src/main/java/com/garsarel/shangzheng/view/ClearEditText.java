/*
 * Adds a clear mark to a text field. The drawable is loaded once, and a text watcher puts it into
 * the right compound drawable slot when the text becomes non-empty and removes it when the text
 * empties. onTouchEvent checks whether a finger lifted inside the right padding band that holds
 * the mark. If so it empties the field, and the watcher then hides the mark.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garsarel.shangzheng.R;

/**
 * An EditText that shows a clear mark at its right end while it holds text; a tap on the mark
 * empties it.
 */
public class ClearEditText extends EditText {

	/**
	 * Bounds are set once in init, because setCompoundDrawables uses whatever bounds the drawable
	 * already has.
	 */
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearDrawable = getResources().getDrawable(R.drawable.search_clear);
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		// Matches the mark to text already set from XML by the superclass constructor, which the
		// watcher added next cannot see.
		setClearVisible(length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearVisible(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setClearVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the field's left, top and bottom drawables as they are and changes only the right
		// slot.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点在清除图标上（右侧内边距之内）
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// The event is still passed to the superclass afterwards, so focus and cursor handling
			// go on as usual.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
