/*
 * Keeps at most one OptionItem checked in a single-choice panel and reports the choice to the
 * inherited delegate. For a clickable item, initView installs a listener. Checking the item calls
 * getAnswers, which unchecks every other OptionItem child and returns the checked item's child
 * index. Unchecking the item reports an empty array. Non-clickable items are only disabled and get
 * no listener.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SingleOptionPanel extends OptionPanel {

    public SingleOptionPanel(Context context) {
        super(context);
    }

    public SingleOptionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleOptionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] getAnswers(final OptionItem optionItem) {
        // -1 means no match and becomes an empty array at the end, for example when optionItem
        // itself is not checked.
        int toCheckIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OptionItem) {
                OptionItem item = (OptionItem) child;
                if (item.isChecked() && item == optionItem) {
                    // The index counts all children, so a non-OptionItem child placed before the
                    // item raises it by one.
                    toCheckIndex = i;
                } else {
                    item.setChecked(false);
                }
            }
        }
        return toCheckIndex == -1 ? new int[0] : new int[]{toCheckIndex};
    }

    @Override
    protected OptionItem.OptionType getOptionType() {
        return OptionItem.OptionType.SINGLE;
    }

    @Override
    protected void initView(final OptionItem optionItem, int index, boolean clickable) {
        super.initView(optionItem, index, clickable);
        if (!clickable){
            optionItem.setEnabled(false);
        }else {
            optionItem.setOnCheckStateChangeListener(new OptionItem.OnCheckStateChangeListener() {

                @Override
                public void onCheckStateChange(int position, boolean isChecked) {
                    if (isChecked) {
                        delegate.onAnswerChange(getAnswers(optionItem));
                    } else {
                        delegate.onAnswerChange(new int[0]);
                    }
                }
            });
        }
    }

    @Override
    protected String normalizeOptionText(int index, String str) {
        // Returns the text as given; index is not used.
        return str;
    }

}
