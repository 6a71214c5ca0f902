/*
 * Shows a UserReport's exercise figures. It inflates view_user_report_exercise as a vertical
 * layout, finds five MagicIntView counters and three stat item cells, and fills them from the
 * report in render. getMagics gathers all eight number views, taking each cell's through getMagic,
 * so they can be handled as a group. getMagics relies on initView having already found the cells.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.data.UserReport;

public class UserReportExerciseView extends BaseLinearLayout implements IMagicGroup {

    private MagicIntView answerCountView;
    private MagicIntView maxAnswerCountView;
    private MagicIntView myRankView;
    private MagicIntView totalCountView;
    private MagicIntView correctRateView;
    private UserReportExerciseStatItemView answerTimeView;
    private UserReportExerciseStatItemView checkinCountView;
    private UserReportExerciseStatItemView exerciseCountView;

    public UserReportExerciseView(Context context) {
        super(context);
    }

    public UserReportExerciseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserReportExerciseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }

    @Override
    public IMagicView[] getMagics() {
        return new IMagicView[]{answerCountView, maxAnswerCountView, myRankView, totalCountView,
                correctRateView, answerTimeView.getMagic(), checkinCountView.getMagic(), exerciseCountView.getMagic()};
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        View view = inflater.inflate(R.layout.view_user_report_exercise, this, true);
        setOrientation(VERTICAL);

        initView(view);

    }

    private void initView(View view) {
        answerCountView = (MagicIntView) view.findViewById(R.id.text_answer_count);
        correctRateView = (MagicIntView) view.findViewById(R.id.text_correct_rate);
        maxAnswerCountView = (MagicIntView) view.findViewById(R.id.text_max_answer_count);
        myRankView = (MagicIntView) view.findViewById(R.id.text_my_rank);
        totalCountView = (MagicIntView) view.findViewById(R.id.text_total_count);

        answerTimeView = (UserReportExerciseStatItemView) view.findViewById(R.id.stat_item_answer_time);
        checkinCountView = (UserReportExerciseStatItemView) view.findViewById(R.id.stat_item_checkin_count);
        exerciseCountView = (UserReportExerciseStatItemView) view.findViewById(R.id.stat_item_exercise_count);

    }

    public void render(UserReport report) {
        render(report, false);
    }

    /**
     * report must be non-null. Each value goes straight to its counter with the same doAnimation
     * flag.
     */
    public void render(UserReport report, boolean doAnimation) {
        answerCountView.render(report.getAnswerCount(), doAnimation);
        maxAnswerCountView.render(report.getMaxQuestionCount(), doAnimation);
        int rank = report.getCountRankIndex();
        myRankView.render(rank, doAnimation);
        totalCountView.render(report.getTotalUserNum(), doAnimation);
        correctRateView.render(report.getCorrectCount(), doAnimation);
        checkinCountView.render(report.getExerciseDay(), doAnimation);
        int exerciseTime = report.getExerciseTime();
        String unit;
        // Values below 60 keep the minute label. Values of 60 and above are shown in hours,
        // rounded to the nearest whole hour: 150 gives 150/60f = 2.5, which rounds to 3, and 89
        // gives about 1.48, shown as 1.
        if (exerciseTime < 60L) {
            unit = getContext().getString(R.string.minute);
        } else {
            unit = getContext().getString(R.string.hour);
            // Dividing by 60f instead of 60 keeps the fraction, so Math.round rounds rather than
            // truncates: 90 gives 2, where integer division would give 1.
            exerciseTime = Math.round(exerciseTime / 60f);
        }
        // The unit is set before the number, so the label already matches when the counter starts
        // rendering.
        answerTimeView.renderUnit(unit);
        answerTimeView.render(exerciseTime, doAnimation);
        exerciseCountView.render(report.getExerciseCount(), doAnimation);

    }

}
