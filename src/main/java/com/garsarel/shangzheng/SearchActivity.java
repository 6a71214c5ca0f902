/*
 * Runs a keyword search of questions in two stages: it first fetches the matching question IDs,
 * then fetches solutions and materials for those IDs twenty at a time as the list asks to load
 * more. The action button closes the screen when the input is empty and starts a search otherwise.
 * Fetched solutions and materials pile up in mSearchListData and mMaterialList. Tapping an item
 * opens QuestionInfoActivity with that question and the material whose id matches it.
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

import com.garsarel.shangzheng.adapter.SearchListAdapter;
import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.data.QuestionSolution;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.ClearEditText;
import com.garsarel.shangzheng.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener{

	private static final String TAG = "SearchActivity";
	private InputMethodManager inputMethodManager;
	private TextView mSearchAction;
	private ClearEditText mClearEditText;
	private XListView mSearchListView;
	private List<QuestionSolution> mSearchListData = new ArrayList<QuestionSolution>();
	private SearchListAdapter mSearchListAdapter;

	/**
	 * Materials from every loaded page, searched by id in getMaterial when an item is tapped.
	 */
	private List<QuestionMaterials> mMaterialList = new ArrayList<QuestionMaterials>();
	/**
	 * Every question ID returned by the last search; pages are cut from this list.
	 */
	private ArrayList<Integer> mQuestionList = new ArrayList<Integer>();
	/**
	 * Start of the next page in mQuestionList; it advances past each page as that page is
	 * requested.
	 */
	private int mQuestionIndex = 0;
	private int mQuestionTotal = 0;
	/**
	 * Page size: the most IDs sent in one solution request.
	 */
	private int mPageNum = 20;
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		initView();
		// The keyboard opens after a delay, not at once.
		showSoftInput();
	}

	private void initView() {
		mSearchAction = (TextView) findViewById(R.id.search_action);
		mSearchAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's current text decides its action, and changeSearchAction keeps that
				// text in step with the input.
				if (mSearchAction.getText().toString().equals(getResources().getString(R.string.search_cancel))) {
					finish();
				} else {
					// Paging state and the old results are cleared before the new ID request, so
					// the first page starts at index zero.
					mSearchListData.clear();
					mSearchListAdapter.notifyDataSetChanged();
					mQuestionIndex = 0;
					mQuestionTotal = 0;
					mMaterialList.clear();
					String key = mClearEditText.getText().toString().trim();
					mSearchListAdapter.setKeywords(key);
					showProgressDialog(getResources().getString(R.string.progress_loading));
					mNetwork.getQuestionSearch(key, new responseListener(), new errorListener());
				}
			}
		});
		mClearEditText = (ClearEditText) findViewById(R.id.search_search);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
				// Runs on every edit, so clearing the field turns the button back into cancel.
				changeSearchAction(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		mSearchListView = (XListView) findViewById(R.id.search_list);
		// Only loading more at the bottom is enabled; onRefresh does nothing.
		mSearchListView.setPullRefreshEnable(false);
		mSearchListView.setPullLoadEnable(true);
		mSearchListAdapter = new SearchListAdapter(this, mSearchListData);
		mSearchListView.setAdapter(mSearchListAdapter);
		mSearchListView.setXListViewListener(this);
		mSearchListView.setOnItemClickListener(this);
	}

	/**
	 * Builds {"questions": [...]} from the next window of IDs and moves mQuestionIndex past it, so
	 * each call returns the following page.
	 */
	private JSONObject getQuestionJsonData() {
		JSONObject json = new JSONObject();
		JSONArray questionIdList = new JSONArray();

		int questionIndexEnd;
		int questionIndexStart = mQuestionIndex;
		// With 45 IDs, successive calls send IDs 0–19, 20–39 and then 40–44, because 40 + 20 > 45
		// caps the end at the total.
		if (mQuestionTotal >= mQuestionIndex + mPageNum) {
			questionIndexEnd = questionIndexStart + mPageNum;
		} else {
			questionIndexEnd = mQuestionTotal;
		}
		mQuestionIndex = questionIndexEnd;
		for (int i = questionIndexStart; i < questionIndexEnd; i++) {
			questionIdList.put(mQuestionList.get(i));
		}
		try {
			json.put("questions", questionIdList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 根据输入框是否为空切换“取消”/“搜索”按钮文字
	 */
	private void changeSearchAction(String filterStr) {
		if (TextUtils.isEmpty(filterStr)) {
			mSearchAction.setText(getResources().getString(R.string.search_cancel));
		} else {
			mSearchAction.setText(getResources().getString(R.string.search_search));
		}
	}

	/**
	 * Runs once on the Timer's thread after 500 ms.
	 */
	private void showSoftInput() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 显示软键盘
				inputMethodManager = (InputMethodManager) SearchActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mClearEditText, 0);
			}
		}, 500);
	}

	/**
	 * Handles the ID list: it replaces mQuestionList and sets the total, then requests the first
	 * page unless the list is empty.
	 */
	private class responseListener implements Network.responseQuestionSearchListener {

		@Override
		public void onResponse(List<Integer> dataList) {
			closeProgressDialog();
			mQuestionList.clear();
			mQuestionList.addAll(dataList);
			// The total must be set before getQuestionJsonData runs, because it caps the page end.
			mQuestionTotal = mQuestionList.size();
			if (dataList.size() == 0) {
				showToast("没有搜索到任何题目");
			} else {
				mNetwork.getSearchQuestionSolution(getQuestionJsonData(), new responseQuestionInfoListener(), new errorListener());
			}
		}
	}

	/**
	 * Receives one page and appends it, so earlier pages stay in the list.
	 */
	private class responseQuestionInfoListener implements Network.responseSearchQuestionSolutionListener {


		@Override
		public void onResponse(List<QuestionMaterials> materialList, List<QuestionSolution> questionList) {
			mMaterialList.addAll(materialList);
			mSearchListData.addAll(questionList);
			mSearchListAdapter.notifyDataSetChanged();
			// Ends the list's loading state once the page is shown.
			onLoad();
		}
	}

	private void onLoad() {
		mSearchListView.stopRefresh();
		mSearchListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// When every ID has been requested, nothing more is sent and only the loading indicator is
		// stopped.
		if (mQuestionIndex < mQuestionTotal) {
			mNetwork.getSearchQuestionSolution(getQuestionJsonData(), new responseQuestionInfoListener(), new errorListener());
		} else {
			onLoad();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Takes the item index as one less than the clicked list position.
		QuestionSolution item = (QuestionSolution)  mSearchListAdapter.getItem(position-1);
		Intent intent = new Intent(this, QuestionInfoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("material", getMaterial(item.getMaterialId()));
		mBundle.putSerializable("question", item);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * Linear search by id; returns null when no loaded material matches, and that null is put in
	 * the bundle unchanged.
	 */
	private QuestionMaterials getMaterial(int id) {
		if (mMaterialList != null) {
			for (QuestionMaterials m : mMaterialList) {
				if (m.getId() == id) {
					return m;
				}
			}
		}
		return null;
	}
}
