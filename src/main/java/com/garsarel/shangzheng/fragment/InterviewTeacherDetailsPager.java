/*
 * Builds a page whose root view is a list of fixed text rows from an inline adapter. The
 * constructor does all the work: it inflates the layout, then fills the list.
 */
package com.garsarel.shangzheng.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.shangzheng.R;

/**
 * 面试培训讲师 
 */
public class InterviewTeacherDetailsPager extends BasePager {

	private Activity mActivity;
	private ListView lvItem;

	/**
	 * The view is inflated and the list filled during construction, so mRootView is ready as soon
	 * as the constructor returns.
	 */
	public InterviewTeacherDetailsPager(Activity activity) {
		mActivity = activity;
		// initView must run first, because initData uses lvItem and only initView sets it.
		initView();
		initData();
	}

	private void initView() {
		mRootView = View.inflate(mActivity, R.layout.pager_interview_teacher_details, null);
		lvItem = (ListView) mRootView.findViewById(R.id.lv_item);
	}

	@Override
	public void initData() {
		// 设置适配器
		lvItem.setAdapter(new BaseAdapter() {
			
			

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Each row is a new TextView showing "条目" followed by its position.
				TextView tv = new TextView(mActivity);
				tv.setText("条目" + position);
				return tv;
			}

			@Override
			public long getItemId(int position) {
				// The rows are plain text with no data behind them, so every row has id 0 and
				// getItem gives null.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// The list always has 50 rows.
				return 50;
			}
		});
	}

}
