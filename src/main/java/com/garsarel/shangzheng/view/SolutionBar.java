/*
 * Inflates view_solution_bar into itself and turns clicks on its back, answer-card and collect
 * buttons into calls on a QuestionBarDelegate. The owner registers the delegate through
 * setDelegate or QuestionBarDelegate.delegate. The owner also drives each button's enabled and
 * checked state through the render methods; the shown code changes that state nowhere else.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;

public class SolutionBar extends BaseLinearLayout{

    protected QuestionBarDelegate delegate;

    protected TextView btnBack;
    protected TextView btnAnswerCard;
    protected CheckedTextView btnCollect;

    public SolutionBar(Context context) {
        super(context);
    }

    public SolutionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolutionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        // Passing this as root attaches the layout's views to the bar itself, so initView finds
        // them through the returned view.
        View view = inflater.inflate(R.layout.view_solution_bar, this);
        // The left padding matches NavigationBar.PADDING_L, and the right 10dp is converted to
        // pixels for the screen density.
        setPadding(NavigationBar.PADDING_L, 0, DensityUtil.dip2px(10.0F), 0);
        initView(view);
    }

    /**
     * The listeners call delegate without a null check, so setDelegate must run before the first
     * click.
     */
    protected void initView(View view){

        btnBack = (TextView) view.findViewById(R.id.text_back);
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                delegate.onBackClick();
            }
        });

        btnAnswerCard = (TextView) view.findViewById(R.id.text_answercard);
        btnAnswerCard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                delegate.onAnswerCardClick();
            }
        });

        btnCollect = (CheckedTextView) view.findViewById(R.id.text_collect);
        btnCollect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the check state as it stands at click time; it changes only when the owner
                // calls renderCollectClick.
                delegate.onCollectClick(btnCollect.isChecked());
            }
        });

    }

    public void renderAnswerCardEnable(boolean enabled){
        btnAnswerCard.setEnabled(enabled);
    }

    public void renderCollectEnable(boolean enabled){
        btnCollect.setEnabled(enabled);
    }

    public void renderCollectClick(boolean checked){
        btnCollect.setChecked(checked);
    }

    public void setDelegate(QuestionBarDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Callbacks for the three buttons; delegate(bar) is a shorthand that registers this instance
     * on the given bar and replaces any earlier one.
     */
    public static abstract class QuestionBarDelegate{

        public abstract void onBackClick();

        public abstract void onCollectClick(boolean checked);

        public abstract void onAnswerCardClick();

        public void delegate(SolutionBar questionBar){
            questionBar.setDelegate(this);
        }
    }

}
