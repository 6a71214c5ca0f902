/*
 * A BackBar variant that adds a right-hand button with a label. Its layout defaults to
 * view_back_and_finish_bar unless a TitleBar_layoutId attribute overrides it. A click on the
 * parent's rightView is forwarded to the listener supplied through setRightText.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

import com.garsarel.shangzheng.R;

public class BackAndFinishBar extends BackBar {
    private CheckedTextView mRightView;

    private onRightImageButtonClickListener mRightImageButtonClickListener;

    public BackAndFinishBar(Context context) {
        super(context);
    }

    public BackAndFinishBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackAndFinishBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void afterInflate() {
        // Calling super first keeps the back-button and title setup from BackBar.
        super.afterInflate();

        // The listener field is read at click time, so setRightText may be called after inflation;
        // if it is never called, clicks do nothing.
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mRightImageButtonClickListener)
                    mRightImageButtonClickListener.onClick(v);
            }
        });
    }

    @Override
    protected int getRightId() {
        return R.id.checked_right;
    }

    @Override
    protected int getTitleId() {
        return R.id.text_title;
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        // super sets layoutId to view_back_bar as a fallback; this method runs after it and
        // overwrites that with its own default, so the order matters.
        super.initAttrs(attrs);
        TypedArray a = getContext()
                .obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0);
        this.layoutId = a.getResourceId(R.styleable.TitleBar_layoutId, R.layout.view_back_and_finish_bar);
        a.recycle();
    }

    @Override
    protected int layoutId() {
        return layoutId;
    }

    public void setRightText(String text, onRightImageButtonClickListener rightImageButtonClickListener) {
        // Looked up on each call, so the inflated layout must contain checked_right_view, or
        // setText throws NullPointerException.
        mRightView = (CheckedTextView) findViewById(R.id.checked_right_view);
        mRightView.setText(text);
        mRightImageButtonClickListener = rightImageButtonClickListener;
    }

    //--------------------------------------接口-----------------------------------------------------------

    public interface onRightImageButtonClickListener {
        void onClick(View rightButton);
    }

}
