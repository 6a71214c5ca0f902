/*
 * Fetches the department list from the network and opens the interview list for the department the
 * user taps. Setting the layout binds the views and sends the request behind a progress dialog. On
 * success the response's list replaces allList and an adapter is built over it. If the list is
 * null or empty, the screen closes instead. A tap reads the department from the adapter and passes
 * its id and name as extras.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsarel.shangzheng.adapter.InterviewDepartmentListAdapter;
import com.garsarel.shangzheng.bean.Department;
import com.garsarel.shangzheng.bean.InterviewDepartment;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门列表界面
 *
 */
public class InterviewDepartmentsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mDepartmentListView = null;
	private InterviewDepartmentListAdapter adapter;
	private BackBar titleBar;
	/**
	 * This empty list is replaced, not filled, by the response's list, so the adapter is backed by
	 * the list the response carries.
	 */
	private List<Department> allList = new ArrayList<Department>();

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_departments_list);
		initView();
	}

	private void initView() {
		mDepartmentListView = (ListView) findViewById(R.id.province_list);
		titleBar = (BackBar) findViewById(R.id.title_bar);
		titleBar.setTitle("部门");
		mDepartmentListView.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		mNetwork.getInterviewDepartmentsList(new responseListener(), new errorListener());
	}

	/**
	 * Runs only after a non-empty response, so the adapter exists before any row can be tapped.
	 */
	private void setListViewData() {
		adapter = new InterviewDepartmentListAdapter(this, allList);
		mDepartmentListView.setAdapter(adapter);
	}

	/**
	 * 获取部门数据成功的响应监听器
	 */
	private class responseListener implements Network.responseInterviewDepartmentsListReportListener {
		@Override
		public void onResponse(InterviewDepartment data) {
			closeProgressDialog();
			allList = data.departments;
			// With no departments there is nothing to choose, so the activity closes rather than
			// show an empty list.
			if (allList == null || allList.size() == 0) {
				finish();
			} else {
				setListViewData();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Department item = adapter.getItem(position);
		Intent intent = new Intent(this, InterviewListActivity.class);
		// The receiving activity reads these under the keys "departmentId" and "departmentName".
		intent.putExtra("departmentId", item.id);
		intent.putExtra("departmentName", item.name);
		startActivity(intent);
	}
}
