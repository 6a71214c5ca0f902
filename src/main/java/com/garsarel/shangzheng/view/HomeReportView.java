/*
 * Renders a user report in one of two arrangements. With a known forecast, a container holding the
 * forecast, answer and check-in counts is shown. Without one, that container is hidden and only
 * the standalone answer count is filled. Every count goes through MagicIntView.render, which
 * counts up from 0 at once.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.data.UserReport;

public class HomeReportView extends BaseLinearLayout {

	private MagicIntView answerCountNoCountDownView;
	private MagicIntView answerCountView;
	private MagicIntView checkinCountNoCountDownView;
	private View containerNoCountDown;
	private MagicIntView forcastView;

	public HomeReportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomeReportView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeReportView(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context, LayoutInflater inflater,
			AttributeSet attrs) {
		View layout = inflater.inflate(R.layout.view_home_report, this, true);
		answerCountNoCountDownView = (MagicIntView) layout
				.findViewById(R.id.text_answer_count_without_countdown);
		answerCountView = (MagicIntView) layout
				.findViewById(R.id.text_answer_count);
		checkinCountNoCountDownView = (MagicIntView) layout
				.findViewById(R.id.text_checkin_count_without_countdown);
		containerNoCountDown = layout
				.findViewById(R.id.container_without_countdown);
		forcastView = (MagicIntView) layout.findViewById(R.id.text_forecast);
	}

	public void renderUserReport(UserReport report, int meritScore, int checkinCount) {
		// The forecast is rounded to the nearest whole number before the check, so 71.6 shows 72,
		// and any value that rounds to -1 counts as unknown.
		int forecastVaule = Math.round(report.getForecastScore());
		if (forecastVaule != MagicIntView.NUMBER_UNKNOWN) {
			forcastView.render(forecastVaule);
			containerNoCountDown.setVisibility(View.VISIBLE);
			answerCountNoCountDownView.render(report.getAnswerCount());
			checkinCountNoCountDownView
					.render(checkinCount);
		} else {
			// answerCountView is filled only in this branch and the container's views only in the
			// other, so views not rendered keep what they showed last.
			containerNoCountDown.setVisibility(View.GONE);
			answerCountView.render(report.getAnswerCount());
		}

	}

}
