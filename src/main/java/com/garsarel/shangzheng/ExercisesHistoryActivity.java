/*
 * Shows a paged list of past exercise sessions fetched from the network, and on a tap either
 * reopens a session for answering or fetches its result report. initView sends the first request
 * in refresh mode, and later pages come from the list footer through onLoadMore. loadData,
 * onLoadMore and responseListener share loadStatus, currentPage and hasMore: a full page advances
 * currentPage, and a short or empty page turns further loading off. Tapping a finished entry
 * requests its report; the report listener picks the report screen from isSuite, starts it, and
 * stores the answers in the application object.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.garsarel.shangzheng.adapter.ExercisesHistoryListAdapter;
import com.garsarel.shangzheng.data.Answer;
import com.garsarel.shangzheng.data.CommitQuestionData;
import com.garsarel.shangzheng.data.ExercisesHistory;
import com.garsarel.shangzheng.data.ExercisesHistoryQuestionList;
import com.garsarel.shangzheng.data.ExercisesReport;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.xlistview.XListView;
import com.garsarel.shangzheng.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExercisesHistoryActivity extends BaseActivity implements OnItemClickListener, IXListViewListener  {
	
	private static final String TAG = "ExercisesHistoryActivity";
	
	private ExercisesHistoryListAdapter mAdapter;
	/**
	 * The adapter is built on this list, so responses change it in place and then notify the
	 * adapter; it must not be replaced by a new instance.
	 */
	private List<ExercisesHistory> mExercisesHistory =  new ArrayList<ExercisesHistory>();
	
	
	private XListView mListView;
	private View noQuestion;
	/**
	 * In LOAD_REFRESH mode a response replaces the list and a progress dialog is shown; in
	 * LOAD_MORE mode a response is appended to the list.
	 */
	private int LOAD_REFRESH 	= 0;
	private int LOAD_MORE 	= 1;
	private int loadStatus = LOAD_MORE;
	/**
	 * One-based number of the next page to request; it only advances when a full page arrives.
	 */
	private int currentPage = 1;
	/**
	 * A response with fewer items than this is treated as the last page.
	 */
	private static int pageSize = 20;
	private boolean hasMore = true;
	/**
	 * Set on each tap and read later by the asynchronous report listener to choose between the two
	 * report screens.
	 */
	private boolean isSuite =false;
	/**
	 * Holds the id of the most recent tap; the report listener puts this field in its intent, so a
	 * second tap before the response arrives changes which id is sent.
	 */
	private int mExercisesId;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_exercises_history);
		initView();
	}
	
	private void initView(){
		mListView = (XListView)findViewById(R.id.exercises_history_list);
		noQuestion = (View)findViewById(R.id.no_question);
		// Pull-to-refresh is off, so the list only ever triggers onLoadMore; refreshing happens
		// only through initView.
		mListView.setPullRefreshEnable(false);	
		mListView.setPullLoadEnable(true);
		mAdapter = new ExercisesHistoryListAdapter(this, mExercisesHistory);
		mListView.setAdapter(mAdapter);		
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		loadStatus = LOAD_REFRESH;
		currentPage = 1;
		loadData();
	}

	/**
	 * Requests page currentPage with pageSize items; responseListener then decides from loadStatus
	 * whether to replace or append. On error only onLoad runs, so currentPage and hasMore stay
	 * unchanged and the next pull asks for the same page again.
	 */
	public void loadData(){
		if(loadStatus == LOAD_REFRESH){
			showProgressDialog(getResources().getString(R.string.progress_loading));
		}
		JSONObject json = new JSONObject();
		try {
			json.put("p_page", currentPage);
			json.put("p_count", pageSize);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mNetwork.getExercisesHistoryList(currentPage,pageSize,new responseListener(),new errorListener(){
			@Override
			public void onResponseError(int errorCode, String errorMessage) {
				super.onResponseError(errorCode, errorMessage);
				onLoad();
			}
		});
	}
	
	private void noMoreHistoryToast(){
		showToast("所有练习历史已经加载完毕");
	}
	
	/**
	 * Stops both the header and the footer indicators; it is called after every response or error
	 * so that the list accepts the next pull.
	 */
	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
	
	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onLoadMore() {
		// The footer is stopped here only when no request was sent. Otherwise it keeps loading, so a
		// second pull sends no second request, until the response or the error calls onLoad.
		if(hasMore){
			loadStatus = LOAD_MORE;
			loadData();
		}else{
			onLoad();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is offset by one for the list header
		ExercisesHistory history = (ExercisesHistory) mAdapter.getItem(position-1);
		mExercisesId = history.getId();
		int totalNum = history.getTotalNum();
		// More than 30 questions counts as a suite and uses the exam screens, while 30 or fewer
		// uses the plain ones; in both branches state 2 fetches a report instead of opening the
		// questions.
		if(totalNum > 30){
			isSuite = true;
			if(history.getState() == 2){

				mNetwork.getExercisesHistoryListReport(mExercisesId, 0, new
						exercisesHistoryListReportListener(), new errorListener());
			}else{
				Intent intent = new Intent(this,OldExamActivtiy.class);
				intent.putExtra("questionTypeName", history.getName());
				intent.putExtra("exercisesId", mExercisesId);
				startActivity(intent);
			}
			
		}else{
			isSuite = false;
			if(history.getState() == 2){
				mNetwork.getExercisesHistoryListReport(mExercisesId, 0, new
						exercisesHistoryListReportListener(), new errorListener());
				
			}else{
				Intent intent = new Intent(this,QuestionActivity.class);
				intent.putExtra("questionTypeName", history.getName());
				intent.putExtra("exercisesId", mExercisesId);
				startActivity(intent);
			}
		}
		
	}

	
	
	/**
	 * Applies one page of results. With pageSize 20, a refresh returning 20 items fills the list,
	 * moves currentPage from 1 to 2 and keeps loading on. A later page of 7 items is appended,
	 * turns loading off and shows the toast. A page of 0 items only turns loading off.
	 */
	private class responseListener implements Network.responseExercisesHistoryListListener{
		@Override
		public void onResponse(List<ExercisesHistory> historyList) {			
            if(loadStatus==LOAD_REFRESH){
				closeProgressDialog();				
				// An empty refresh shows the no-question view and returns early, skipping onLoad
				// and leaving hasMore as it was.
				if(historyList==null||historyList.size()==0){
					mListView.setVisibility(View.GONE);
					noQuestion.setVisibility(View.VISIBLE);					
	            	return ;
	            }else{
	            	noQuestion.setVisibility(View.GONE);
	            	mListView.setVisibility(View.VISIBLE);
	            }
				mExercisesHistory.clear();
				mExercisesHistory.addAll(historyList);
				mAdapter.notifyDataSetChanged();
				// Because the check uses >=, a last page that is exactly full still allows one
				// more request; that request returns empty and ends paging through the size-0
				// branch.
				if(historyList.size()>=pageSize){
					currentPage++;
					hasMore = true;
					mListView.setPullLoadEnable(true);	
				}else{
					hasMore = false;
					mListView.setPullLoadEnable(false);
					noMoreHistoryToast();
				}
			}else{
				if(historyList.size()==0){
					hasMore = false;
					mListView.setPullLoadEnable(false);
					noMoreHistoryToast();
				}else if(historyList.size()>=pageSize){
					mExercisesHistory.addAll(historyList);
					mAdapter.notifyDataSetChanged();
					currentPage++;
					hasMore = true;
					mListView.setPullLoadEnable(true);	
				}else{
					mExercisesHistory.addAll(historyList);
					mAdapter.notifyDataSetChanged();
					hasMore = false;
					mListView.setPullLoadEnable(false);
					noMoreHistoryToast();
				}
			}
			onLoad();
		}
	}
	
	private class exercisesHistoryQuestionListListener implements Network.responseExercisesHistoryQuestionListListener{
		@Override
		public void onResponse(ExercisesHistoryQuestionList questionList) {
			
			
		}
	}
	
	/**
	 * Both branches put the same extras into the intent; only the suite path first stores the
	 * chapter list in the application and targets OldExamReportActivity. A null report starts
	 * nothing.
	 */
	private class exercisesHistoryListReportListener implements Network.responseExercisesHistoryListReportListener{
		@Override
		public void onResponse(ExercisesReport report) {
			closeProgressDialog();
			if(report!=null){
				if(isSuite){
					mApplication.setQuestionChapter(report.getChapterList());
					Intent intent = new Intent(ExercisesHistoryActivity.this,OldExamReportActivity.class );
					intent.putExtra("exercisesId", mExercisesId);
					intent.putExtra("questionTypeName", report.getQuestionTitle());
					intent.putExtra("submitTime", report.getSubmitTime());
					intent.putExtra("totalNum", report.getTotalNum());
					intent.putExtra("rightNum", report.getRightNum());
					intent.putExtra("wrongNum", report.getWrongNum());
					intent.putExtra("difficulty", report.getDifficulty());
					intent.putParcelableArrayListExtra("answer", report.getAnswerList());
					startActivity(intent);
				}else{
					Intent intent = new Intent(ExercisesHistoryActivity.this,ExercisesReportActivity.class );
					intent.putExtra("exercisesId", mExercisesId);
					intent.putExtra("questionTypeName", report.getQuestionTitle());
					intent.putExtra("submitTime", report.getSubmitTime());
					intent.putExtra("totalNum", report.getTotalNum());
					intent.putExtra("rightNum", report.getRightNum());
					intent.putExtra("wrongNum", report.getWrongNum());
					intent.putExtra("difficulty", report.getDifficulty());
					intent.putParcelableArrayListExtra("answer", report.getAnswerList());
					startActivity(intent);
				}
				
				saveCommitQuestionData(report.getAnswerList());
			}
			
			
		}
	}
	
	/**
	 * Converts each answer, in order, into a CommitQuestionData holding the answer's id, its
	 * result and the selected option indices, then replaces the application's commit list with the
	 * result.
	 */
	private void saveCommitQuestionData(ArrayList<Answer> answerList){
		ArrayList<CommitQuestionData> dataLists = new ArrayList<CommitQuestionData>();
		for (Answer answer : answerList) {
			CommitQuestionData data = new 
					CommitQuestionData(answer.getId(), answer.getResult(), getAnswerSelect(answer.getAnswer()));
			dataLists.add(data);
		}
		mApplication.setCommitQuestion(dataLists);
	}
	
	// Maps answer letters ('A', 'B', ...) to zero-based option indices
	private ArrayList<Integer> getAnswerSelect(String answer){
		char[] selectAnswerCharArray = answer.toCharArray();
		ArrayList<Integer> optionSelect = new ArrayList<Integer>();
		for (int i = 0; i < selectAnswerCharArray.length; i++) {
	         // 65 is the character code of 'A', so "AC" becomes [0, 2]; any character other than a
	         // capital letter gives a number outside 0 to 25.
	         int option = selectAnswerCharArray[i] - 65;
	         optionSelect.add(option);
	     }
		return optionSelect;
	}
	
}
