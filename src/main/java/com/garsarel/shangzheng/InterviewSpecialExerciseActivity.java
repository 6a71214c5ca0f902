/*
 * Loads the interview category list from the network behind a progress dialog and shows it in a
 * ListView. Tapping a category opens InterviewActivity with a fixed title, the category's id and
 * exam type 3.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsarel.shangzheng.adapter.InterviewClassifyListAdapter;
import com.garsarel.shangzheng.bean.InterviewCategoryList;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;

public class InterviewSpecialExerciseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private BackBar titleBar;
	private ListView categoryList;
	/**
	 * Null until the first response arrives, which is why the adapter and click listener are
	 * attached only in setListView.
	 */
	private ArrayList<InterviewCategoryList.Category> mCategorys;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_special_exercise);
		initView();
		initData();
	}

	private void initView() {
		titleBar = (BackBar) findViewById(R.id.title_bar);
		categoryList = (ListView) findViewById(R.id.category_list);
	}

	private void initData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		titleBar.setTitle("面试专项");
		mNetwork.getInterviewCategoryList(new responseListener(), new errorListener());
	}

	private void setListView() {
		categoryList.setOnItemClickListener(this);
		InterviewClassifyListAdapter adapter = new InterviewClassifyListAdapter(this, mCategorys);
		categoryList.setAdapter(adapter);	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, InterviewActivity.class);
		intent.putExtra("title", "面试专项");
		// The position indexes mCategorys directly, because this list has no offset.
		intent.putExtra("categoryId", mCategorys.get(position).id);
		intent.putExtra("examType", 3);
		startActivity(intent);
	}
	
	private class responseListener implements Network.responseInterviewCategoryListReportListener {

		@Override
		public void onResponse(InterviewCategoryList data) {
			closeProgressDialog();
			mCategorys = data.categories;
			
			if (categoryList != null) {
				setListView();				

			}
		}
	}
}
