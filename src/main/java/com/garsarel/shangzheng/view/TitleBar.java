/*
 * Title bar built on NavigationBar that supplies its layout and view ids and forwards clicks on
 * either side to a TitleBarDelegate. initAttrs reads the leftDrawable, rightDrawable and titleText
 * attributes into fields and marks a side without a drawable as hidden. afterInflate then uses
 * those stored values to set the backgrounds and title, and it attaches the click listeners. The
 * side views must be CheckedTextViews and the title must be a TextView, because the accessors cast
 * them.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.LogUtils;

public class TitleBar extends NavigationBar {
    private static final String TAG = "TitleBar";
    private TitleBarDelegate delegate;

    private int leftDrawableId;
    private int rightDrawableId;
    private String titleText;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void afterInflate() {
        super.afterInflate();
        // Zero is the getResourceId default for a missing attribute, so in that case the layout's
        // own background is kept.
        if (leftDrawableId != 0) {
            leftView().setBackgroundResource(leftDrawableId);
        }
        if (rightDrawableId != 0) {
            rightView().setBackgroundResource(rightDrawableId);
        }
        // A null or empty titleText leaves the layout's title text in place.
        if (!TextUtils.isEmpty(titleText)) {
            titleView().setText(titleText);
        }
        if (leftView != null) {
            leftView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks that arrive before setDelegate are ignored instead of failing.
                    if (delegate != null) {
                        delegate.onLeftClick(leftView());
                    }
                }
            });
        }
        // The right listener sits on the rlRightView container rather than on rightView, so a tap
        // anywhere in the container counts. The delegate still receives rightView.
        if (rlRightView != null) {
            rlRightView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.d(TAG, "dainji");
                    if (delegate != null) {
                        delegate.onRightClick(rightView());
                    }
                }
            });
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }

    @Override
    protected int getLeftId() {
        return R.id.title_checked_left;
    }

    @Override
    protected int getRightId() {
        return R.id.title_checked_right;
    }

    @Override
    protected int getRlRightId() {
        return R.id.rl_title_right;
    }

    @Override
    protected int getTitleId() {
        return R.id.title_text_title;
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        // The attributes are read with no default style, and recycle releases the TypedArray once
        // the three values are copied out.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0);
        leftDrawableId = a.getResourceId(R.styleable.TitleBar_leftDrawable, 0);
        rightDrawableId = a.getResourceId(R.styleable.TitleBar_rightDrawable, 0);
        titleText = a.getString(R.styleable.TitleBar_titleText);
        a.recycle();
        // A side without a drawable is marked invisible through the inherited visibility flags.
        if (leftDrawableId == 0) {
            leftVisible = false;
        }
        if (rightDrawableId == 0) {
            rightVisible = false;
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.view_title_bar;
    }

    @Override
    public CheckedTextView leftView() {
        return (CheckedTextView) leftView;
    }

    public void renderRight(boolean enabled, boolean checked) {
        rightView().setEnabled(enabled);
        rightView().setChecked(checked);
    }

    @Override
    public CheckedTextView rightView() {
        return (CheckedTextView) rightView;
    }

    public void setDelegate(TitleBarDelegate delegate) {
        this.delegate = delegate;
    }

    public void setTitle(int resId) {
        ((TextView) titleView).setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView().setText(title);
    }

    @Override
    public TextView titleView() {
        return (TextView) titleView;
    }

    public static abstract class TitleBarDelegate {

        public abstract void onLeftClick(CheckedTextView left);

        public abstract void onRightClick(CheckedTextView right);

        /**
         * Shorthand that registers this delegate on titleBar, replacing any earlier one.
         */
        public void delegate(TitleBar titleBar) {
            titleBar.setDelegate(this);
        }

    }

}
