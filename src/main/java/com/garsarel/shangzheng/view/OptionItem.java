/*
 * One answer row of a question: init() inflates a layout holding an OptionItemButton and a
 * RichText, render() fills both for one option, and a click anywhere on the row toggles the button
 * and reports the option's index and new checked state to the registered listener. Because
 * onInterceptTouchEvent() always returns true, the children never receive touches, and the row's
 * own click listener handles them.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;

public class OptionItem extends BaseLinearLayout implements ITextResizable {
    
    private static final int PADDING_HORIZONTAL = DensityUtil.dip2px(0);
    private static final int PADDING_VERTICAL = DensityUtil.dip2px(10);

    public enum OptionType {
        TRUE_OR_FALSE,
        SINGLE,
        MULTI
    };
    private Context mContext;
    private OptionItemButton optionButton;
    private RichText contentView;
    protected OnCheckStateChangeListener listener;

    /**
     * Zero-based position of this option in its panel, set by render() and passed to the listener.
     */
    private int index = 0;

    public OptionItem(Context context) {
        super(context);
        mContext = context;
    }

    public OptionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public OptionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public void adjustFontSize(int maxWidth) {
    }

    @Override
    public void applyTheme() {
        setBackgroundResource(R.drawable.selector_option_item_bg);
    }

    private void setContentExcluded() {
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        // Inflating with this as the parent attaches the layout, so the returned view is this row
        // and the lookups below search its children.
        View layoutView = inflater.inflate(R.layout.view_question_option, this);
        setPadding(PADDING_HORIZONTAL, PADDING_VERTICAL,
                PADDING_HORIZONTAL, PADDING_VERTICAL);
        setOrientation(HORIZONTAL);
        contentView = (RichText) layoutView.findViewById(R.id.option_option);
        optionButton = (OptionItemButton) layoutView.findViewById(R.id.option_button);
        // Enabling here installs the click listener, so a row is clickable from creation.
        setEnabled(true);
    }

    public boolean isChecked() {
        return optionButton.isChecked();
    }

    public boolean isExcluded() {
        return optionButton.isExcluded();
    }

    public void render(OptionType optionType, String content, int index,
            boolean isClickable, boolean isExclusive, boolean isWrong) {
        this.index = index;
        // The button draws the letter and the background; isExclusive sets its checked state.
        optionButton.render(optionType, index, isClickable, isExclusive, isWrong);
        setContentExcluded();
        contentView.setRichText(content);
    }

    public int getIndex() {
        return index;
    }

    public final void setChecked(boolean checked) {
        optionButton.setChecked(checked);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        optionButton.setEnabled(enabled);
        if (enabled) {
            // Each call with true installs a new listener, which replaces any earlier one.
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The toggle happens before the notification, so the listener sees the new
                    // state; for example, clicking an unchecked row at index 1 calls
                    // onCheckStateChange(1, true).
                    optionButton.toggle();
                    if (listener != null) {
                        listener.onCheckStateChange(index, optionButton.isChecked());
                    }
                }
            });
        }
    }

    public void setOnCheckStateChangeListener(OnCheckStateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckStateChangeListener {
        public void onCheckStateChange(int index, boolean isChecked);
    }
}
