/*
 * Menu screen with the fixed title "更多" whose six text entries each open a separate activity. Each
 * listener builds an explicit Intent from mContext, which BaseActivity supplies, and starts the
 * target with no extras.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.view.BackBar;

public class PracticeOtherActivity extends BaseActivity {

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		// The layout must be set before findViewById can find the title bar and the entries.
		setContentView(R.layout.activity_practice_other);
		BackBar more = (BackBar) findViewById(R.id.title_bar);
		more.setTitle("更多");
		initView();
	}

	private void initView() {
		// Opens the error question list.
		TextView errorQuestion = (TextView) findViewById(R.id.question_error);
		errorQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ErrorQuestionActivity.class);
				startActivity(intent);
			}
		});
		
		// Opens the examination list.
		TextView questionExamination = (TextView) findViewById(R.id.question_examination);
		questionExamination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ExaminationListActivity.class);
				startActivity(intent);				
			}
		});
		
		// Opens the collected questions.
		TextView collectQuestion = (TextView) findViewById(R.id.question_collect);
		collectQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CollectQuestionActivity.class);
				startActivity(intent);				
			}
		});
		
		// Opens the exercise history.
		TextView history = (TextView) findViewById(R.id.question_history);
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ExercisesHistoryActivity.class);
				startActivity(intent);				
			}
		});

		// Opens the user's data report.
		TextView dataReport = (TextView) findViewById(R.id.data_report);
		dataReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserReportActivity.class);
				startActivity(intent);				
			}
		});
		
		// Opens the search screen.
		TextView dataSearch = (TextView) findViewById(R.id.data_search);
		dataSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				startActivity(intent);				
			}
		});
	}
}
