/*
 * Round option marker: render() stores the option type, index and wrong flag, and
 * renderBackground() and renderText() then choose a drawable and a letter from them. applyTheme()
 * redraws with the stored values.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckedTextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.view.OptionItem.OptionType;

public class OptionItemButton extends CheckedTextView {
    
    private static final int PADDING_BTM = DensityUtil.dip2px(2);
    
    /**
     * Takes priority over the type when choosing the background and the text colour.
     */
    private boolean isWrong = false;
    private OptionType type;
    private int index;

    public OptionItemButton(Context context) {
        super(context);
        init();
    }

    public OptionItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OptionItemButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, PADDING_BTM);
    }

    private void renderBackground() {
        if (isWrong) {
            setBackgroundResource(R.drawable.option_btn_wrong);
        } else if (type == OptionType.SINGLE) {
            setBackgroundResource(R.drawable.selector_option_btn_single);
        } else if (type == OptionType.MULTI) {
            setBackgroundResource(R.drawable.selector_option_btn_multi);
        } else if (type == OptionType.TRUE_OR_FALSE) {
            setBackgroundResource(R.drawable.selector_option_btn_true);
        }
    }

    private void renderText() {
        if (type == OptionType.TRUE_OR_FALSE) {
            // True-or-false markers show no letter and keep their current text colour.
            setText("");
        } else {
            // 65 is 'A' in ASCII, so index 0 shows A and index 2 shows C.
            setText(String.valueOf((char) (index + 65)));
            if (isWrong) {
                setTextColor(getResources().getColor(R.color.base_color_text_white));
            } else {
                setTextColor(getResources().getColorStateList(R.color.question_option_button));
            }
        }
    }

    public void applyTheme() {
        renderBackground();
        renderText();
    }

    public boolean isExcluded() {
        return false;
    }

    public void render(OptionType type, int index,
            boolean isClickable, boolean isExclusive, boolean isWrong) {
        // When the option is checked, the wrong flag is not updated, so it keeps the value from an
        // earlier render.
        if (!isExclusive) {
            this.isWrong = isWrong;
        }
        setEnabled(isClickable);
        // The checked state is taken from isExclusive rather than from clicks.
        setChecked(isExclusive);

        this.type = type;
        this.index = index;
        renderBackground();
        renderText();
    }
}
