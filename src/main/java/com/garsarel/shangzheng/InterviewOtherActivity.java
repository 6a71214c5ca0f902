/*
 * Wires four menu rows of the interview tab to their activities: history, favorites, search and
 * the teacher's marking list.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.teacher.InterviewTeacherReadActivity;
import com.garsarel.shangzheng.view.BackBar;

/**
 * The interview tab's menu screen: each entry opens its own activity and passes no extras. The
 * marking entry is shown to a teacher only.
 */
public class InterviewOtherActivity extends BaseActivity {

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_other);
		BackBar more = (BackBar) findViewById(R.id.title_bar);
		more.setTitle("更多");
		initView();
	}

	private void initView() {
		TextView history = (TextView) findViewById(R.id.interview_history);
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InterviewHistoryListActivity.class);
				startActivity(intent);
			}
		});

		TextView collect = (TextView) findViewById(R.id.interview_collect);
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InterviewFavoriteActivity.class);
				startActivity(intent);
			}
		});

		TextView search = (TextView) findViewById(R.id.interview_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InterviewSearchActivity.class);
				startActivity(intent);
			}
		});

		TextView myRead = (TextView) findViewById(R.id.my_read);
		// Only the row's visibility depends on the group read from the preferences. The click
		// listener is attached for everyone, so the row works wherever it is visible. The group
		// must equal "teacher" exactly, and a null group leaves the row as the layout sets it.
		if ("teacher".equals(mApplication.getSpUtil().getGroup())) {
			myRead.setVisibility(View.VISIBLE);
		}
		myRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InterviewTeacherReadActivity.class);
				startActivity(intent);
			}
		});
	}
}
