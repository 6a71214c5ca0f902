/*
 * Runs a paged keyword search over interview questions and lists the results. The action label
 * acts as a cancel button while the search box is empty and as a search button otherwise. A search
 * resets to page one and clears the list, and load-more then asks for further pages while the
 * server's total exceeds what is loaded. Both paths share key, mPage and count, and each response
 * is appended to mQuestions. Tapping a row opens InterviewSearchQuestionActivity with that
 * question.
 */
package com.garsarel.shangzheng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsarel.shangzheng.adapter.InterviewSearchListAdapter;
import com.garsarel.shangzheng.bean.InterviewSearch;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.ClearEditText;
import com.garsarel.shangzheng.xlistview.XListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class InterviewSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private TextView mSearchAction;
    private ClearEditText mClearEditText;
    
    private InputMethodManager inputMethodManager;
    private ArrayList<Question> mQuestions = new ArrayList<Question>();
	private InterviewSearchListAdapter mSearchListAdapter;
	private XListView mSearchListView;
	private int mPageSize = 20;
	private int mPage = 1;
	/**
	 * Keyword of the last submitted search, kept so load-more asks for the same term even if the
	 * box has since been edited.
	 */
	private String key;
	/**
	 * Total number of matches reported by the latest response; load-more compares it with the
	 * number of questions already loaded.
	 */
	private int count;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		initView();
		showSoftInput();
	}

	private void initView() {
		mSearchAction = (TextView) findViewById(R.id.search_action);
		mSearchAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action is chosen by comparing the label's current text with the cancel
				// string, so it depends on changeSearchAction having set the label.
				if (mSearchAction.getText().toString().equals(getResources().getString(R.string.search_cancel))) {
					finish();
					
				} else {
					// A new search starts again from page one and empties the list, so its results
					// are not appended to the previous search's.
					mPage = 1;
					mQuestions.clear();
					mSearchListAdapter.notifyDataSetChanged();
					key = mClearEditText.getText().toString().trim();
					mSearchListAdapter.setKeywords(key);
					showProgressDialog(getResources().getString(R.string.progress_loading));
					mNetwork.getInterviewQuestionSearch(key, mPage, mPageSize, new responseListener(), new errorListener());
				}
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.search_search);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				changeSearchAction(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mSearchListView = (XListView) findViewById(R.id.search_list);
		mSearchListView.setPullRefreshEnable(false);
		mSearchListView.setPullLoadEnable(true);
		mSearchListAdapter = new InterviewSearchListAdapter(this, mQuestions);
		mSearchListView.setAdapter(mSearchListAdapter);
		mSearchListView.setXListViewListener(this);
		mSearchListView.setOnItemClickListener(this);
	}

	/**
	 * Empty text gives the cancel label, and any other text gives the search label.
	 */
	private void changeSearchAction(String filterStr) {
		if (TextUtils.isEmpty(filterStr)) {
			mSearchAction.setText(getResources().getString(R.string.search_cancel));
		} else {
			mSearchAction.setText(getResources().getString(R.string.search_search));
		}
	}

	/**
	 * The keyboard is shown after 500 ms; the task runs on the Timer's own thread, and
	 * mClearEditText is already set because initView runs first.
	 */
	private void showSoftInput() {
		// 开启计时器延时弹出软键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mClearEditText, 0);
			}
		}, 500);
	}
	
	/**
	 * Stops both pull indicators; every response path calls it so the loading footer never stays
	 * active.
	 */
	private void onLoad() {
		mSearchListView.stopRefresh();
		mSearchListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// For example, with count 45 and a page size of 20, pages 2 and 3 are fetched and bring
		// the total to 45, and the next pull shows the no-more toast.
		if (count > mQuestions.size()) {
			mPage++;
			mNetwork.getInterviewQuestionSearch(key, mPage, mPageSize, new responseListener(), new errorListener() {
				@Override
				public void onResponseError(int errorCode, String errorMessage) {
					super.onResponseError(errorCode, errorMessage);
					// A failed page is asked for again by the next load-more.
					mPage--;
					onLoad();
				}
			});
		} else {
			showToast("没有更多题目");
			onLoad();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mQuestions != null && mQuestions.size() > 0) {
			// The list position is shifted down by one and clamped into range, so positions 0 and
			// 1 both open the first question and a position past the end opens the last.
			int index = position - 1;
			
			if (index < 0) {
				index = 0;
			}
			
			if (index >= mQuestions.size()) {
				index = mQuestions.size() - 1;
			}
			
			Question item = mQuestions.get(index);
			
			Intent intent = new Intent(this, InterviewSearchQuestionActivity.class);
			intent.putExtra("question", item);
			startActivity(intent);				
		}
	}
	
	/**
	 * Handles both the first search and load-more pages, and it always appends the page to
	 * mQuestions.
	 */
	private class responseListener implements Network.responseInterviewQuestionSearchReportListener {

		@Override
		public void onResponse(InterviewSearch data) {
			closeProgressDialog();
			ArrayList<Question> questions = data.questions;
			// The total is refreshed on every response, including an empty one.
			count = data.count;
			
			// An empty page after the first only stops the loading footer. Only an empty first page
			// means nothing matched.
			if (questions == null || questions.size() == 0) {
				onLoad();
				if (mPage == 1) {
					showToast("没有搜索到任何题目");
				}
			} else {				
	            onLoad();				
				mQuestions.addAll(questions);
				mSearchListAdapter.notifyDataSetChanged();
			}			
		}
	}
}
