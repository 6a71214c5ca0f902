/*
 * Loads the province list of past interview papers and opens the suite list of a tapped province,
 * while a separate departments row opens the ministry list. The adapter is created only when the
 * response arrives, and onItemClick reads from it, so the list has no rows and takes no taps until
 * then.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsarel.shangzheng.adapter.InterviewProvinceListAdapter;
import com.garsarel.shangzheng.bean.InterviewProvince;
import com.garsarel.shangzheng.bean.Province;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.BackBar;

/**
 * 面试真题省份列表界面, with the way to the ministries (部委) above the provinces
 */
public class InterviewProvinceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mProvinceListView = null;
	/**
	 * Null until the first response that has provinces; each such response replaces it rather than
	 * refreshing it.
	 */
	private InterviewProvinceListAdapter adapter;
	private BackBar titleBar;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_province_list);
		initView();
	}

	private void initView() {
		mProvinceListView = (ListView) findViewById(R.id.province_list);
		titleBar = (BackBar) findViewById(R.id.title_bar);
		titleBar.setTitle("面试真题");
		mProvinceListView.setOnItemClickListener(this);
		// The ministries row does not depend on the loaded data, so it works while loading and
		// after a failed load.
		findViewById(R.id.departments).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InterviewProvinceListActivity.this, InterviewDepartmentsListActivity.class));
			}
		});
		// Loading starts only once the list and its click listener are in place.
		loadData();
	}

	private void loadData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		mNetwork.getInterviewProvincesList(new responseListener(), new errorListener());
	}

	/**
	 * 获取省份数据成功的响应监听器
	 */
	private class responseListener implements Network.responseInterviewProvincesListReportListener {
		@Override
		public void onResponse(InterviewProvince data) {
			closeProgressDialog();
			// Without provinces the list stays empty; the ministries row still leads on.
			if (data.provinces != null) {
				adapter = new InterviewProvinceListAdapter(InterviewProvinceListActivity.this, data.provinces);
				mProvinceListView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes straight into the adapter, so the list must have no header or footer
		// rows.
		Province item = adapter.getItem(position);
		Intent intent = new Intent(this, InterviewListActivity.class);
		// InterviewListActivity reads these keys beside the department ones.
		intent.putExtra("provinceId", item.id);
		intent.putExtra("provinceName", item.name);
		startActivity(intent);
	}
}
