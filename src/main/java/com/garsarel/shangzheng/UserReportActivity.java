/*
 * Loads the user's report from the network and fills a forecast section and an exercise section
 * inside a scroll view. Each section's animated parts are registered with the scroll view at setup
 * so it can drive them from the scroll position. After rendering, the header tip is reset and,
 * once layout has run, the view is scrolled past the tip or the parts are told the current
 * position.
 */
package com.garsarel.shangzheng;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.data.UserReport;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.HeaderTipView;
import com.garsarel.shangzheng.view.IMagicView;
import com.garsarel.shangzheng.view.MagicScrollView;
import com.garsarel.shangzheng.view.UserReportExerciseView;
import com.garsarel.shangzheng.view.UserReportForecastView;

public class UserReportActivity extends BaseActivity {
	private final static String TAG = UserReportActivity.class.getSimpleName();

	private HeaderTipView mHeaderTipView;
	private MagicScrollView scrollView;

	private UserReportForecastView forecastView;
	private UserReportExerciseView exerciseView;
	private TextView timeStampView;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_report);
		initView();
		loadData();
	}

	private void initView() {
		mHeaderTipView = (HeaderTipView) findViewById(R.id.header_tip_view);
		scrollView = (MagicScrollView) findViewById(R.id.magic_scroll_view);

		forecastView = (UserReportForecastView) findViewById(R.id.user_report_forecast_view);
		exerciseView = (UserReportExerciseView) findViewById(R.id.user_report_exercise_view);

		// Both sections' parts go into the one scroll view, forecast parts first.
		for(IMagicView magic: forecastView.getMagics()) {
			scrollView.addMagic(magic);
		}

		for(IMagicView magic: exerciseView.getMagics()) {
			scrollView.addMagic(magic);
		}

		timeStampView = (TextView)this.findViewById(R.id.text_timestamp);
        String createdTime = getString(R.string.user_report_created_time, "2016.03.16 20:30");
        // Only the range text, formatted with a fixed region, is placed in the label.
        String quizRange = getString(R.string.user_report_quiz_range, "全国");
        timeStampView.setText(quizRange);
	}

	private void loadData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		mNetwork.getUserDataReport(new responseListener(), new errorListener());
	}

	private void render(UserReport data) {
		forecastView.render(data);
		exerciseView.render(data);

		// reset the header tip for forecast result
		mHeaderTipView.render(getResources().getString(R.string.tip_report_result));

		// Posting defers the step until after layout, so the tip's height is measured rather than
		// 0.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				// A visible tip is scrolled out of view; when hidden, no scroll happens, so the
				// parts are notified directly.
				if(mHeaderTipView.getVisibility() == View.VISIBLE) {
					scrollView.scrollTo(0, mHeaderTipView.getHeight());
				} else {
					scrollView.notifyScrollChanged();
				}
			}
		});
	}

	private class responseListener implements Network.responseUserDataReportListener
	{

		@Override
		public void onResponse(UserReport data) {
			// The progress dialog is closed before rendering the report.
			closeProgressDialog();
			render(data);
		}
	}
}
