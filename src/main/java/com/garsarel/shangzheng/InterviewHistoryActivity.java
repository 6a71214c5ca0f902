/*
 * Shows the questions of one finished interview attempt, one per page, with a favorite toggle for
 * the page on screen. The attempt id and title come from the launching Intent. initContentView
 * builds the views and one shared network audio player, then requests the questions; the response
 * builds one page object per question before the ViewPager gets its adapter. questionItem tracks
 * the shown page, and both the favorite click and the favorite response read it, so the toggle
 * follows the current question's is_favorite flag. Pages reach back through setAudioView for the
 * view that the shared player's callbacks redraw.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.garsarel.shangzheng.bean.InterviewQuestion;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.fragment.InterviewHistoryQuestionPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewHistoryActivity extends BaseActivity {
	private ViewPager questionPager;
	private List<InterviewHistoryQuestionPager> mContentList;
	private int historyId;
	private PlayerAudioFromNetwork player;
	private int questionItem;
	private ArrayList<Question> questions;
	private CheckedTextView favorite;
	private String title;
	private AudioView mAudioView;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview);
		BackBar bar = (BackBar) findViewById(R.id.title_bar);
		bar.setTitle("尚政公务员面试");
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// Is -1 when the extra is absent, and is passed to the request as it is.
		historyId = intent.getIntExtra("historyId", -1);
		// initView must run before initData, so that player and favorite exist when the response
		// builds the pages and sets the toggle.
		initView();
		// Paired with release() in onDestroy.
		acquire();
		initData();
	}

	@Override
	protected void audioPause() {
		// player and mContentList are null before the response arrives and after onDestroy, so
		// each is checked before use.
		if (player != null) {
			player.pause();
		}
		if (mContentList != null) {
			for (InterviewHistoryQuestionPager pager : mContentList) {
				pager.pauseAnswer();
			}
		}
	}

	@Override
	protected void audioStart() {
		// Calls startRecord on every page, and does nothing until the questions have loaded.
		if (mContentList != null) {
			for (InterviewHistoryQuestionPager pager : mContentList) {
				pager.startRecord();
			}
		}
	}

	private void initView() {
		questionPager = (ViewPager) findViewById(R.id.question_pager);
		favorite = (CheckedTextView) findViewById(R.id.text_collect);
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favoriteQuestion();
			}
		});

		player = new PlayerAudioFromNetwork();
		// The callbacks redraw mAudioView, the view most recently passed to setAudioView, so the
		// one shared player drives one view at a time. onStop resets the shown time to the view's
		// own total.
		player.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {

			@Override
			public void onStop() {
				mAudioView.switchSelect(false);
				mAudioView.setTime(mAudioView.getTime());
			}

			@Override
			public void onPrepareing() {
				mAudioView.progress();
			}

			@Override
			public void onPrepareFinish() {
				mAudioView.progressOK();
			}

			@Override
			public void onPlaying() {
				mAudioView.switchSelect(true);
			}

			@Override
			public void onPauseing() {
				mAudioView.switchSelect(false);
			}

			@Override
			public void onError() {
				Toast.makeText(InterviewHistoryActivity.this, "加载错误",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int currentTime) {
				mAudioView.setCurrentTime(currentTime);
			}

			@Override
			public void onCancelPrepare() {
				mAudioView.progressOK();
			}
		});
	}

	private void favoriteQuestion() {
		// There is nothing to toggle until the questions have loaded.
		if (questions == null || questions.size() == 0) {
			return;
		}
		// questionItem is the page now shown, and the response listener reads it again when the
		// reply arrives.
		Question question = questions.get(questionItem);
		JSONObject json = new JSONObject();
		if (question.is_favorite.equals("1")) {// 已经收藏了，再次收藏是取消收藏
			// A removal sends the bare id. Adding sends a JSON body that holds the id as a string,
			// so id 7 becomes {"question":"7"}.
			mNetwork.postRemoveFavoriteInterview(question.id,
					new favoriteResponseListener(), new errorListener());
		} else {
			try {
				json.put("question", question.id + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mNetwork.postFavoriteInterview(json, new favoriteResponseListener(),
					new errorListener());
		}
	}

	/**
	 * Sets the view that the shared player's callbacks redraw, and each call replaces the one
	 * before.
	 */
	public void setAudioView(AudioView mAudioView) {
		this.mAudioView = mAudioView;
	}

	public AudioView getAudioView() {
		return mAudioView;
	}

	private void initData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		mNetwork.getInterviewHistory(historyId, new responseListener(),
				new errorListener());
	}

	/**
	 * These overrides only delegate to BaseActivity.
	 */
	@Override
	public void showProgressDialog(String hint) {
		super.showProgressDialog(hint);
	}

	@Override
	public void closeProgressDialog() {
		super.closeProgressDialog();
	}

	@Override
	public void showToast(String msg) {
		super.showToast(msg);
	}

	class responseListener implements
			Network.responseInterviewReportListener {
		@Override
		public void onResponse(InterviewQuestion response) {
			closeProgressDialog();
			questions = response.questions;
			// An empty or missing list closes the activity, so later code may take
			// questions.get(0) as present.
			if (questions == null || questions.size() == 0) {
				finish();
				return;
			}
			mContentList = new ArrayList<InterviewHistoryQuestionPager>();
			// Each page gets its zero-based index, the total count and the shared player, so every
			// page plays through the same player.
			for (int i = 0; i < questions.size(); i++) {
				InterviewHistoryQuestionPager pager = new InterviewHistoryQuestionPager(
						InterviewHistoryActivity.this, historyId, title, i,
						questions.size(), questions.get(i), player);
				mContentList.add(pager);
			}
			setViewPagerData();
		}
	}

	class favoriteResponseListener implements
			Network.responseCollectInterviewReportListener {
		@Override
		public void onResponse(String id) {
			// questionItem is read when the reply arrives, so the flag flipped is the one on the
			// page shown at that moment. "1" becomes "2" after a removal; any other value becomes
			// "1" and shows a toast.
			Question question = questions.get(questionItem);
			if (question.is_favorite.equals("1")) {
				question.is_favorite = "2";
			} else {
				showFavorToast();
				question.is_favorite = "1";
			}
			favorite.setChecked(question.is_favorite.equals("1"));
		}

	}

	private void setViewPagerData() {
		// The adapter reads mContentList, which must be filled before this call.
		questionPager.setAdapter(new QuestionAdapter());
		questionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A page change pauses the shared player so the previous question's audio stops,
				// then moves questionItem and the toggle to the new question.
				player.pause();
				questionItem = position;
				favorite.setChecked(questions.get(position).is_favorite
						.equals("1"));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The pager starts at page 0, so the toggle is set for the first question here.
		favorite.setChecked(questions.get(0).is_favorite.equals("1"));
	}

	public class QuestionAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's root view itself as the key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached. The page object stays in mContentList, and its same root
			// view is added again when the page comes back.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			InterviewHistoryQuestionPager pager = mContentList.get(position);
			container.addView(pager.mRootView);
			return pager.mRootView;
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling the fields afterwards makes audioPause and audioStart skip their work if they
		// are called later.
		release();
		player.release();
		if (mContentList != null) {
			for (InterviewHistoryQuestionPager pager : mContentList) {
				// a recording still going lets the microphone go, and the page's players stop
				pager.pauseAnswer();
			}
		}
		mContentList = null;
		questions = null;
		player = null;
		super.onDestroy();
	}

}
