/*
 * List page of interview answers still waiting for correction. On construction it inflates its
 * layout and binds a ListView to an adapter that reads mCorrects. initData fetches the list
 * through the inherited mNetWork when it has never loaded or the application asks for a reload.
 * The response replaces mCorrects and switches between the list and the noQuestion view. A tap
 * stores the chosen item in the application and opens the details screen. A session error marks
 * the user logged out and returns to login.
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
import com.garsarel.shangzheng.bean.InterviewCorrect.Correct;
import com.garsarel.shangzheng.fragment.BasePager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;

import java.util.ArrayList;

public class InterviewTeacherReadAwaitPager extends BasePager implements AdapterView.OnItemClickListener{

	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Replaced wholesale by each response; the adapter reads this field on every call, so it sees
	 * the new list after notifyDataSetChanged.
	 */
	private ArrayList<Correct> mCorrects = new ArrayList<Correct>();
	/**
	 * Both values are passed unchanged as the first two arguments of the list request.
	 */
	private static final int isCorrecting = 0;
	private static final int correctType = 2;
	private InterviewTeacherReadActivity mActivity;
	/**
	 * Stays true until the first successful response, so a failed load is attempted again on the
	 * next initData.
	 */
	private boolean isFulsh = true;
	private View noQuestion;
	public InterviewTeacherReadAwaitPager(InterviewTeacherReadActivity auditionReadActivity) {
		mActivity = auditionReadActivity;
		initView();
	}
	
	private void initView() {
		mRootView = View.inflate(mActivity, R.layout.pager_interview_read_await, null);
		mListView = (ListView)mRootView.findViewById(R.id.read_over_list);
		noQuestion = mRootView.findViewById(R.id.no_question);
		setListView();
	}
	
	@Override
	public void initData() {
		// Fetches only on the first load or when the application's reload flag is set. The flag is
		// cleared before the request, so one request answers one reload.
		if(isFulsh || MyApplication.getInstance().isReloadAwaitList()){
			if(MyApplication.getInstance().isReloadAwaitList()){
				MyApplication.getInstance().setReloadAwaitList(false);
			}
			mActivity.showProgressDialog();
			mNetWork.getInterviewReadAwaitList(isCorrecting, correctType, new responseListener(), new errorListener());
		}
	}

	
	public void setListView() {
		mListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	private class MyAdapter extends BaseAdapter{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their TextViews cached in a tag, so recycled views skip
			// findViewById.
			ViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(mActivity, R.layout.item_audition_read_over, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.style = (TextView)convertView.findViewById(R.id.style);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Correct info = getItem(position);
			holder.title.setText(info.question.content);
			// Only the text before the first "T" is shown: a value of the form dateTtime displays
			// just the date part.
			String time = info.modify_time.split("T")[0];
			holder.time.setText(time);
			// category arrives as text and is parsed to an int for the category name lookup; a
			// non-numeric value throws NumberFormatException here.
			holder.style.setText(MyApplication.getInstance().getCategory(Integer.parseInt(info.question.category)));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Correct getItem(int position) {
			return mCorrects.get(position);
		}

		@Override
		public int getCount() {
			return mCorrects.size();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen item is handed over through the application object rather than as an intent
		// extra.
		Correct data = mCorrects.get(position);
		Intent intent = new Intent(mActivity, com.garsarel.shangzheng.InterviewTeacherReadDetailsActivity.class);
		MyApplication.getInstance().setCorrect(data);
		mActivity.startActivity(intent);
	}
	
	class ViewHolder{
		TextView title;
		TextView time;
		TextView style;
	}
	
	private class responseListener implements Network.responseInterviewReadAwaitListReportListener{
		@Override
		public void onResponse(InterviewCorrect data) {
			// Cleared even when the list comes back empty, so later calls fetch again only if the
			// reload flag is set.
			isFulsh = false;
			mActivity.closeProgressDialog();
			mCorrects = data.answers;
			// A null or empty result shows noQuestion, hides the list and returns before the
			// adapter is notified.
			if((mCorrects == null || mCorrects.size() == 0)){
				noQuestion.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				return ;
			}
			noQuestion.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}
	private class errorListener implements Network.responseErrorListener{

		@Override
		public void onResponseError(int errorCode, String errorMessage) {
			mActivity.closeProgressDialog();
			// Only a session error leads anywhere: the user is marked logged out and the task is
			// replaced by LoginActivity. Other errors just close the dialog and leave isFulsh
			// true, so the next initData retries.
			if(errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR){
				MyApplication.getInstance().getSpUtil().setLoginStatus(false);
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mActivity.startActivity(intent);
			}
		}
	}
	
}
