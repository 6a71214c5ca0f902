/*
 * Toolbar for answering questions: init() inflates a layout with back, answer card, timer and
 * collect buttons and wires each click to the matching QuestionBarDelegate callback. The render,
 * hide and toggle methods let the screen push state back into the buttons. A delegate must be set,
 * for example through QuestionBarDelegate.delegate(), before any button is clicked, because each
 * listener calls it without a null check.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.TimeUtils;

public class QuestionBar extends BaseLinearLayout {

    public abstract static class QuestionBarDelegate {
        public void delegate(QuestionBar bar) {
            bar.setDelegate(this);
        }

        public abstract void onAnswerCardClick();
        public abstract void onBackClick();

        public abstract void onCollectClick(boolean isCollected);
        public abstract void onTimeClick();
    }

    /**
     * The hide methods act on these wrappers rather than on the buttons inside them.
     */
    protected LinearLayout wrappeAnswerCard;
    protected LinearLayout wrappeTime;
    protected LinearLayout wrappeCollect;

    protected TextView btnBack;
    protected TextView btnAnswerCard;
    protected CheckedTextView btnTime;
    protected CheckedTextView btnCollect;
    protected QuestionBarDelegate delegate;

    public QuestionBar(Context context) {
        super(context);
    }

    public QuestionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }
 
    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);

        View view = inflater.inflate(R.layout.view_question_bar, this);
        // Left padding reuses NavigationBar.PADDING_L; the right side uses 10 dp passed through
        // DensityUtil.dip2px.
        setPadding(NavigationBar.PADDING_L, 0, DensityUtil.dip2px(10), 0);
        initView(view);
    }

    protected void initView(View view) {
        btnBack = (TextView) view.findViewById(R.id.text_back);
        btnBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                delegate.onBackClick();
            }
        });

        wrappeAnswerCard = (LinearLayout) view.findViewById(R.id.wrapper_answercard);
        btnAnswerCard = (TextView) view.findViewById(R.id.text_answercard);
        btnAnswerCard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               delegate.onAnswerCardClick(); 
            }
        });

        wrappeTime = (LinearLayout) view.findViewById(R.id.wrapper_time);
        btnTime = (CheckedTextView) view.findViewById(R.id.text_time);
        btnTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               delegate.onTimeClick();
            }
        });

        wrappeCollect = (LinearLayout) view.findViewById(R.id.wrapper_collect);
        btnCollect = (CheckedTextView) view.findViewById(R.id.text_collect);
        // CheckedTextView does not toggle itself on click, so the delegate receives the state last
        // set through renderCollectClick(), and the button's checked look changes only when that
        // method is called again.
        btnCollect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               // Passes the button's checked state.
               delegate.onCollectClick(btnCollect.isChecked());
            }

        });
    }

    /**
     * INVISIBLE keeps the wrapper's space, so the remaining items do not shift.
     */
    public void hideTime() {
        wrappeTime.setVisibility(View.INVISIBLE);
    }

    public void hideAnswerCard() {
        wrappeAnswerCard.setVisibility(View.INVISIBLE);
    }

    public void hideCollect() {
        wrappeCollect.setVisibility(View.INVISIBLE);
    }

    /**
     * A disabled button does not fire its click listener, so the matching delegate callback is
     * suppressed.
     */
    public void renderAnswerCardEnable(boolean isEnable) {
        btnAnswerCard.setEnabled(isEnable);
    }

    public void renderCollectEnable(boolean isEnable) {
        btnCollect.setEnabled(isEnable);
    }

    public void renderCollectClick(boolean isCollect) {
        btnCollect.setChecked(isCollect);
    }

    /**
     * The raw value is formatted by TimeUtils for display; its unit is whatever that formatter
     * expects.
     */
    public void renderTime(int time) {
        btnTime.setText(TimeUtils.formatDurationForQuestionBar(time));
    }

    public void setDelegate(QuestionBarDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only changes the checked state shown on the button; no timer is started or stopped here.
     */
    public void toggleTime(boolean isStart) {
        btnTime.setChecked(isStart);
    }
}
