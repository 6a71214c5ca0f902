/*
 * Shows a UserReport's forecast figures. init inflates view_user_report_forecast into this
 * vertical layout and finds four MagicIntView counters. render fills them with the forecast score,
 * maximum forecast score, score rank and total user count. getMagics returns the same four views
 * so they can be handled as a group.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.data.UserReport;

public class UserReportForecastView extends BaseLinearLayout implements IMagicGroup {

    private MagicIntView forecastView;
    private MagicIntView maxForecastView;
    private MagicIntView myRankView;
    private MagicIntView totalCountView;

    public UserReportForecastView(Context context) {
        super(context);
    }

    public UserReportForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserReportForecastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        // The inflated layout is attached to this view, so the lookups below search this view's
        // own children.
        View view = inflater.inflate(R.layout.view_user_report_forecast, this, true);
        setOrientation(VERTICAL);
        forecastView = (MagicIntView) view.findViewById(R.id.text_forecast);
        maxForecastView = (MagicIntView) view.findViewById(R.id.text_max_forecast);
        myRankView = (MagicIntView) view.findViewById(R.id.text_my_rank);
        totalCountView = (MagicIntView) view.findViewById(R.id.text_total_count);

    }

    public void render(UserReport report) {
        render(report, false);
    }

    /**
     * report must be non-null. doAnimation is passed unchanged to every counter, and
     * render(report) passes false.
     */
    public void render(UserReport report, boolean doAnimation) {
        forecastView.render(report.getForecastScore(), doAnimation);
        maxForecastView.render(report.getMaxForecastScore(), doAnimation);
        myRankView.render(report.getScoreRankIndex(), doAnimation);
        totalCountView.render(report.getTotalUserNum(), doAnimation);
    }

    @Override
    public IMagicView[] getMagics() {
        return new IMagicView[]{forecastView, maxForecastView, myRankView, totalCountView};
    }

}
