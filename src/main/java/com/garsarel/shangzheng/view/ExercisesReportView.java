/*
 * Shows an exercise report as a counted-up number of right answers, a difficulty rating bar and a
 * total line formatted from a string resource. Its MagicIntView is exposed through getMagics.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.data.ExercisesReport;

public class ExercisesReportView extends BaseLinearLayout implements IMagicGroup {

	private MagicIntView exercisesReport;
	private RatingBar reportRatingBar;
	private TextView total;

	public ExercisesReportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExercisesReportView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExercisesReportView(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context, LayoutInflater inflater,
			AttributeSet attrs) {
		// Inflating with attachToRoot true puts the layout inside this view and returns this view,
		// so the lookups search its own children.
		View layout = inflater.inflate(R.layout.view_exercises_report, this,
				true);
		setOrientation(VERTICAL);
		exercisesReport = (MagicIntView) layout
				.findViewById(R.id.text_exercises_report);
		reportRatingBar = (RatingBar) layout
				.findViewById(R.id.exercises_report_ratingbar);
		total = (TextView) layout.findViewById(R.id.text_exercises_total);
	}

	public void render(ExercisesReport report) {
		render(report, false);
	}

	public void render(ExercisesReport report, boolean magic) {
		// Both magic values count up from 0 at once; false also records the number as pending, so
		// needMagic stays true until startMagic.
		exercisesReport.render(report.getRightNum(), magic);
		// Difficulty given on a 0-100 scale is mapped onto the 5-star rating
		if (report.getDifficulty() >= 5) {
			reportRatingBar.setRating(report.getDifficulty() * 5 / 100);
		} else {
			reportRatingBar.setRating(report.getDifficulty());
		}

		total.setText(getResources().getString(
				R.string.exercises_report_status, report.getTotalNum()));
	}

	@Override
	public IMagicView[] getMagics() {
		return new IMagicView[] { exercisesReport };
	}

}
