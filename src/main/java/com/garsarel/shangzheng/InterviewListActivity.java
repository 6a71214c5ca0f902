/*
 * Lists the interview suites of one ministry or one province and opens a suite when tapped. The
 * Intent decides the source once: a departmentId extra makes it a ministry list, and otherwise the
 * province extras are read. The same id then picks which Network call loads the suites. The
 * response fills allList, which the adapter reads directly.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.shangzheng.bean.Interview;
import com.garsarel.shangzheng.bean.InterviewList;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;

/**
 * 面试真题列表: the suites of a ministry (extras departmentId, departmentName) or of a province
 * (provinceId, provinceName), titled with its name.
 */
public class InterviewListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private BackBar mTitleBar;
	private ListView mListView = null;
	/**
	 * Backs ListAdapter; each response replaces it in full, and nothing is ever appended to it.
	 */
	private ArrayList<Interview> allList = new ArrayList<Interview>();
	/**
	 * True only when the Intent carries departmentId; a missing id extra falls back to 0.
	 */
	private boolean isDepartment;
	private int id;
	private String name;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_old_exam_list);
		Intent intent = getIntent();
		isDepartment = intent.hasExtra("departmentId");
		if (isDepartment) {
			id = intent.getIntExtra("departmentId", 0);
			name = intent.getStringExtra("departmentName");
		} else {
			id = intent.getIntExtra("provinceId", 0);
			name = intent.getStringExtra("provinceName");
		}
		initView();
		loadData();
	}

	private void initView() {
		mTitleBar = (BackBar) findViewById(R.id.title_bar);
		mTitleBar.setTitle(name);
		mListView = (ListView) findViewById(R.id.exam_list);
		// The adapter is set before the data arrives, so the list starts empty and is refreshed
		// later by notifyDataSetChanged.
		mListView.setAdapter(new ListAdapter());
		mListView.setOnItemClickListener(this);
	}

	private void loadData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		if (isDepartment) {
			mNetwork.getInterviewDepartmentSuites(id, new responseListener(), new errorListener());
		} else {
			mNetwork.getInterviewProvinceSuites(id, new responseListener(), new errorListener());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Interview item = allList.get(position);
		Intent intent = new Intent(this, InterviewActivity.class);
		// examType stays at InterviewActivity's default.
		intent.putExtra("suiteId", item.id);
		intent.putExtra("title", item.name);
		startActivity(intent);
	}

	private class responseListener implements Network.responseInterviewListReportListener {

		@Override
		public void onResponse(InterviewList data) {
			closeProgressDialog();
			// Clearing before adding keeps a repeated response from doubling the rows; a null
			// suites leaves the list empty.
			allList.clear();
			if (data.suites != null) {
				allList.addAll(data.suites);
			}
			((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allList.size();
		}

		@Override
		public Interview getItem(int position) {
			return allList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a view is inflated only when none is given, and the name is
			// always reset because a reused row still shows an older item.
			if (convertView == null) {
				convertView = View.inflate(InterviewListActivity.this, R.layout.interview_list_item, null);
			}
			((TextView) convertView.findViewById(R.id.interview_name)).setText(getItem(position).name);
			return convertView;
		}
	}
}
