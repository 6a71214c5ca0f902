/*
 * Vertical list of answer rows: render() clears the panel and builds one OptionItem per option
 * string, tagged with its index, using the option type that the subclass returns. Touches reach
 * the rows only while the panel is rendered as clickable. A delegate registers itself through
 * OptionPanelDelegate.delegate() to receive answer changes.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.garsarel.shangzheng.view.OptionItem.OptionType;

import java.util.ArrayList;
import java.util.List;

public abstract class OptionPanel extends BaseLinearLayout {

    public abstract static class OptionPanelDelegate {
        public void delegate(OptionPanel panel) {
            panel.setDelegate(this);
        }

        public abstract void onAnswerChange(int[] answer);
    }
    protected OptionPanelDelegate delegate;
    private List<OptionItem> optionItems;
    private boolean mEnabled;

    public OptionPanel(Context context) {
        super(context);
    }

    public OptionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always returns a SingleOptionPanel.
     */
    public static OptionPanel newInstance(Context context) {
        return new SingleOptionPanel(context);
    }

    protected abstract OptionType getOptionType();

    protected abstract String normalizeOptionText(int index, String originOption);
    
    protected abstract int[] getAnswers(OptionItem optionItem);

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        setOrientation(VERTICAL);
    }

    protected void initView(OptionItem optionItem, int index, boolean clickable) {
        // The tag stores the option index on the view; a subclass that overrides this loses the
        // tag unless it calls super.
        optionItem.setTag(index);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true when disabled takes every touch from the rows, so a non-clickable panel
        // ignores taps.
        return !mEnabled;
    }

    public void render(String[] options, boolean isClickable) {
        removeAllViews();
       mEnabled = isClickable;

        // With no options, the panel stays empty after removeAllViews().
        if (options == null || options.length == 0) {
            return;
        }

        optionItems = new ArrayList<OptionItem>();
        for (int i = 0; i < options.length; i++) {
            // Each entry must be non-null, because trim() is called on it.
            String content = options[i].trim();
            OptionItem optionItem = new OptionItem(getContext());
            optionItems.add(optionItem);
            LayoutParams layoutParams =
                                new LayoutParams(
                                                 LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            initView(optionItem, i, isClickable);
            addView(optionItem, layoutParams);
            // Each button starts unchecked and not marked wrong.
            optionItem.render(getOptionType(),
                    content, i, mEnabled, false, false);
        }
    }

    public void setDelegate(OptionPanelDelegate delegate) {
        this.delegate = delegate;
    }

}
