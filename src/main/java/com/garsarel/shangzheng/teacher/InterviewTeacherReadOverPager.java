/*
 * Lists interview answers that have already been corrected. `initData` requests the list only on
 * first display, or when the app-wide reload flag is set. The response replaces `mCorrects`, and
 * the adapter renders each entry's question text, date part and category. Tapping an entry stores
 * it in the application singleton and opens the details screen, which must read it from there.
 */
package com.garsarel.shangzheng.teacher;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.bean.InterviewCorrect;
import com.garsarel.shangzheng.fragment.BasePager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;

import java.util.ArrayList;

public class InterviewTeacherReadOverPager extends BasePager implements
		AdapterView.OnItemClickListener {

	private InterviewTeacherReadActivity mActivity;

	private MyAdapter mAdapter;

	private ListView mListView;
	private View noQuestion;
	private static final int correctType = 2;// 已批改展示的题目类型
	private ArrayList<InterviewCorrect.Correct> mCorrects = new ArrayList<InterviewCorrect.Correct>();
	private static final int isCorrecting = 1;
	/**
	 * Stays true until a load succeeds, so after a failed request the next `initData` call tries
	 * again.
	 */
	private boolean isFulsh = true;

	public InterviewTeacherReadOverPager(InterviewTeacherReadActivity auditionReadActivity) {
		mActivity = auditionReadActivity;
		initView();
	}

	private void initView() {
		mRootView = View.inflate(mActivity, R.layout.pager_interview_read_over, null);
		mListView = (ListView) mRootView.findViewById(R.id.read_over_list);
		noQuestion = mRootView.findViewById(R.id.no_question);
		setListView();
	}

	@Override
	public void initData() {
		// The reload flag is cleared before requesting, so each setting of the flag triggers one
		// fetch.
		if (isFulsh || MyApplication.getInstance().isReloadOverList()) {
			if (MyApplication.getInstance().isReloadOverList()) {
				MyApplication.getInstance().setReloadOverList(false);
			}
			mActivity.showProgressDialog();
			mNetWork.getInterviewReadOverList(isCorrecting, correctType,
					new responseListener(), new errorListener());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same `mCorrects` list the adapter renders.
		InterviewCorrect.Correct data = mCorrects.get(position);
		// The class opened is the one in `com.garsarel.shangzheng`, given by its full name.
		Intent intent = new Intent(mActivity, com.garsarel.shangzheng.InterviewTeacherReadDetailsActivity.class);
		MyApplication.getInstance().setCorrect(data);
		mActivity.startActivity(intent);
	}

	public void setListView() {
		mListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCorrects.size();
		}

		@Override
		public InterviewCorrect.Correct getItem(int position) {
			return mCorrects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.item_audition_read_over, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.style = (TextView) convertView.findViewById(R.id.style);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InterviewCorrect.Correct info = getItem(position);

			holder.title.setText(info.question.content);
			// Keeps the text before the first 'T', so a date-time value shows only its date. A
			// value without 'T' is shown whole.
			String time = info.modify_time.split("T")[0];
			holder.time.setText(time);
			// The category is stored as a string. A non-numeric value makes `parseInt` throw
			// `NumberFormatException`.
			holder.style
					.setText(MyApplication.getInstance().getCategory(
							Integer.parseInt(info.question.category)));

			return convertView;
		}
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView style;
	}

	private class responseListener implements
			Network.responseInterviewReadOverListReportListener {

		@Override
		public void onResponse(InterviewCorrect data) {
			isFulsh = false;
			mActivity.closeProgressDialog();
			// The field is replaced rather than filled. The adapter reads `mCorrects` through the
			// outer class, so the notify call picks up the new list.
			mCorrects = data.answers;
			if (mCorrects == null || mCorrects.size() == 0) {
				noQuestion.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				noQuestion.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	private class errorListener implements Network.responseErrorListener {

		@Override
		public void onResponseError(int errorCode, String errorMessage) {
			mActivity.closeProgressDialog();
			// Only this session code sends the user to login; any other error just closes the
			// progress dialog.
			if (errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR) {
				MyApplication.getInstance().getSpUtil().setLoginStatus(false);
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mActivity.startActivity(intent);
			}
		}
	}

}
