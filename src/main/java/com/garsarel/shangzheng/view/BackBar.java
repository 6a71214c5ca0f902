/*
 * A NavigationBar whose back view closes the screen through OnBackClickListener by default. Its
 * title text resource and layout id come from TitleBar attributes, and the layout defaults to
 * view_back_bar. Subclasses can change the layout by overriding initAttrs and assigning layoutId
 * after calling super.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garsarel.shangzheng.R;

public class BackBar extends NavigationBar {

    /**
     * Protected so that subclasses can replace the default layout in their own initAttrs.
     */
    protected int layoutId;

    /**
     * A value of 0 means no titleText attribute was given, so afterInflate leaves the title unset.
     */
    private int titleTextId;

    public BackBar(Context context) {
        super(context);
    }

    public BackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void afterInflate() {
        super.afterInflate();

        if (0 != titleTextId) {
            setTitle(titleTextId);
        }

        // 默认设置点击为退出
        if (null != backView) {
            backView
                    .setOnClickListener(new OnBackClickListener(getContext()));
        }
    }

    @Override
    protected int getBackId() {
        return R.id.back_view;
    }

    @Override
    protected int getLeftId() {
        return R.id.checked_left;
    }

    @Override
    protected int getTitleId() {
        return R.id.text_title;
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        TypedArray a = getContext()
                .obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0);
        titleTextId = a.getResourceId(R.styleable.TitleBar_titleText, 0);
        this.layoutId = a.getResourceId(R.styleable.TitleBar_layoutId, R.layout.view_back_bar);
        a.recycle();
    }

    @Override
    protected int layoutId() {
        return layoutId;
    }

    //--------------------------------------接口-----------------------------------------------------------

    public void setTitle(int textId) {
        // titleView must be a TextView in the inflated layout, or this cast throws
        // ClassCastException.
        TextView textView = (TextView) titleView;
        textView.setText(textId);
    }

    public void setTitle(String text) {
        ((TextView) titleView).setText(text);
    }
}
