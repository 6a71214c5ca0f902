/*
 * Lists past interview attempts page by page and opens the chosen one in InterviewHistoryActivity.
 * Each request asks for pageSiae items of page page. The items that come back are appended to
 * mHistoryList, which backs the adapter, and the server's count decides whether a load-more
 * gesture fetches another page. Tapping a row passes its id and name as the "historyId" and
 * "title" extras.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsarel.shangzheng.bean.InterviewHistory;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.xlistview.FlushListView;

import java.util.ArrayList;

public class InterviewHistoryListActivity extends BaseActivity {
	private FlushListView historyList;
	/**
	 * Each loaded page is appended and the list is never cleared, so it holds every item fetched
	 * so far.
	 */
	private ArrayList<InterviewHistory.History> mHistoryList = new ArrayList<InterviewHistory.History>();
	private HistoryAdapter mHistoryAdapter;
	private int pageSiae = 20;// 分页加载，每页加载的条数
	private int page = 1;// 当前页数，默认为1
	private int count;// 结果总数
	private View noQuestion;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_history);
		initView();
		setListView();
		initData();
	}

	private void initView() {
		noQuestion = findViewById(R.id.no_question);
		historyList = (FlushListView) findViewById(R.id.history_list);
		historyList.setOnLoadMoreListener(new FlushListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// More is fetched only while fewer items are held than count. For count 45 this
				// fetches pages 2 and 3; after that 45 items are held and the toast shows. page is
				// raised before the request so that it names the next page.
				if (mHistoryList.size() < count) {
					page++;
					initData();
				} else {
					showToast("没有更多历史");
					// Ends the load-more state even when nothing is fetched.
					onLoad();
				}
			}
		});
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				// getItem returns the History at that position in mHistoryList.
				InterviewHistory.History info = (InterviewHistory.History) adapter.getItem(position);
				Intent intent = new Intent(InterviewHistoryListActivity.this, InterviewHistoryActivity.class);
				intent.putExtra("historyId", info.id);
				intent.putExtra("title", info.name);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		mNetwork.getInterviewHistoryList(page, pageSiae,
				new responseListener(), new errorListener());
	}

	public void setListView() {
		mHistoryAdapter = new HistoryAdapter();
		historyList.setAdapter(mHistoryAdapter);
	}

	private void onLoad() {
		historyList.stopLoadMore();
	}

	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public InterviewHistory.History getItem(int position) {
			return mHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Each row is inflated once and reused. The holder kept in the tag saves the
				// findViewById calls on reuse.
				convertView = View.inflate(mContext, R.layout.exercises_history_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.exercises_history_name);
				holder.otherInfo = (TextView) convertView.findViewById(R.id.exercises_history_other_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InterviewHistory.History info = getItem(position);
			holder.name.setText(info.name);
			// modify_time is split at "T": the part before it is the date and the first 8
			// characters after it are the clock time, so "dateThh:mm:ss.fff" becomes "date
			// hh:mm:ss". A value with no "T", or with fewer than 8 characters after it, throws.
			String date = info.modify_time.split("T")[0];
			String time = info.modify_time.split("T")[1].substring(0, 8);
			holder.otherInfo.setText(date + " " + time);
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView name;
		public TextView otherInfo;
	}

	private class responseListener implements
			Network.responseInterviewHistoryListReportListener {
		@Override
		public void onResponse(InterviewHistory data) {
			closeProgressDialog();
			// count is taken from every response, empty ones included.
			count = data.count;
			ArrayList<InterviewHistory.History> historyList = data.exams;
			// An empty page shows the no_question view and hides the list.
			if (historyList == null || historyList.size() == 0) {
				noQuestion.setVisibility(View.VISIBLE);
				InterviewHistoryListActivity.this.historyList
						.setVisibility(View.GONE);
				return;
			}
			mHistoryList.addAll(historyList);
			noQuestion.setVisibility(View.GONE);
			InterviewHistoryListActivity.this.historyList
					.setVisibility(View.VISIBLE);
			// Redraws with the appended items, then ends the load-more state.
			mHistoryAdapter.notifyDataSetChanged();
			onLoad();
		}
	}
}
