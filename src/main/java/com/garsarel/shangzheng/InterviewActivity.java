/*
 * Shows a set of interview questions chosen by the suite, category and history ids and the exam
 * type from the intent. When the question list arrives, one InterviewQuestionPager is built per
 * question, all sharing one network audio player, and they are laid out in a ViewPager.
 * questionItem tracks the page shown: the favourite check box reflects that question and toggles
 * its favourite state over the network. The audioPause and audioStart hooks pause the player and
 * every page's answer, or start recording on every page. onDestroy pauses the pages and drops all
 * references.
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
import com.garsarel.shangzheng.fragment.InterviewQuestionPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewActivity extends BaseActivity {
	
	private String title;
	/**
	 * -1 marks an id absent from the intent; examType defaults to 1.
	 */
	private int suiteId, categoryId, historyId,examType;
	private ViewPager questionPager;
	private List<InterviewQuestionPager> mContentList;
	private ArrayList<Question> questions;
	private PlayerAudioFromNetwork player;
	private CheckedTextView favorite;
	private AudioView mAudioView;
	/**
	 * Index of the question page shown. onPageSelected updates it, and favoriteQuestion reads it.
	 */
	private int questionItem;
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview);
		((BackBar) findViewById(R.id.title_bar)).setTitle("启航公务员面试");
		Intent intent = getIntent();
		this.title = intent.getStringExtra("title");
		suiteId = intent.getIntExtra("suiteId", -1);
		categoryId = intent.getIntExtra("categoryId", -1);
		historyId = intent.getIntExtra("historyId", -1);
		examType = intent.getIntExtra("examType", 1);
		initView();
		// acquire here is paired with release in onDestroy.
		acquire();
		initData();

	}

	@Override
	protected void audioPause() {
		if (player != null) {
			player.pause();
		}
		// mContentList stays null until the questions arrive, so before that only the player is
		// paused.
		if (mContentList != null) {
			for (InterviewQuestionPager page : mContentList) {
				page.pauseAnswer();
			}
		}
	}

	@Override
	protected void audioStart() {
		if (mContentList != null) {
			for (InterviewQuestionPager page : mContentList) {
				page.startRecord();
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
		// The callbacks act on whichever AudioView was last passed to setAudioView, turning the
		// player's states into spinner, play-button and time updates.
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
				Toast.makeText(InterviewActivity.this, "加载错误", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onProgress(int progress) {
				mAudioView.setCurrentTime(progress);
			}

			@Override
			public void onCancelPrepare() {
				mAudioView.progressOK();
			}

		});
	}

	private void favoriteQuestion() {
		// Returns when there is nothing to favourite yet. is_favorite "1" means already
		// favourited, so the question is removed by id; otherwise a JSON body {"question": id as
		// text} is posted.
		if (questions == null || questions.size() == 0) {
			return;
		}
		Question question = questions.get(questionItem);
		JSONObject json = new JSONObject();
		if (question.is_favorite.equals("1")) {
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

	public void setAudioView(AudioView audioView) {
		this.mAudioView = audioView;
	}

	public AudioView getAudioView() {
		return mAudioView;
	}

	class favoriteResponseListener implements
			Network.responseCollectInterviewReportListener {
		/**
		 * Captured when the listener is created, that is, when favoriteQuestion sends the request,
		 * so a swipe before the reply does not change which question is updated.
		 */
		private final int item = questionItem;

		@Override
		public void onResponse(String data) {
			// When the reply arrives, flips the question that was shown when it was sent between
			// "1" and "2", and the check mark only if that question is still shown. Only adding a
			// favorite shows the toast.
			Question question = questions.get(item);
			if (question.is_favorite.equals("1")) {
				question.is_favorite = "2";
			} else {
				showFavorToast();
				question.is_favorite = "1";
			}
			if (item == questionItem) favorite.setChecked(question.is_favorite.equals("1") ? true : false);
		}
	}

	private void initData() {
		// The dialog stays up until responseListener closes it.
		showProgressDialog(getResources().getString(R.string.progress_loading));
		mNetwork.getInterview(suiteId, categoryId, historyId,
				new responseListener(), new errorListener());
	}

	@Override
	public void showProgressDialog(String msg) {
		super.showProgressDialog(msg);
	}

	@Override
	public void closeProgressDialog() {
		super.closeProgressDialog();
	}

	class responseListener implements Network.responseInterviewReportListener {
		@Override
		public void onResponse(InterviewQuestion data) {
			closeProgressDialog();
			questions = data.questions;
			// A null or empty question list closes the screen.
			if (questions == null || questions.size() == 0) {
				finish();
				return;
			}
			mContentList = new ArrayList<InterviewQuestionPager>();
			// Without a history id, the exam id from the reply is used. For example, historyId -1
			// and exam_id "42" give 42, while historyId 7 gives 7.
			int hist = historyId == -1 ? Integer.parseInt(data.exam_id)
					: historyId;
			for (int i = 0; i < questions.size(); i++) {
				// Each page gets its index, the total count and the shared player.
				mContentList.add(new InterviewQuestionPager(
						InterviewActivity.this, examType, hist, title, i,
						questions.size(), questions.get(i), player));
			}
			setViewPagerData();
		}
	}

	private void setViewPagerData() {
		questionPager.setAdapter(new QuestionAdapter());
		questionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Leaving a page stops the shared audio, and the check mark follows the newly
				// shown question.
				player.pause();
				questionItem = position;
				favorite.setChecked(questions.get(position).is_favorite
						.equals("1") ? true : false);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The pager does not call onPageSelected for the page shown at start, so the check mark is
		// set for question 0 here.
		favorite.setChecked(questions.get(0).is_favorite.equals("1") ? true
				: false);
	}

	/**
	 * Pages are built in advance. instantiateItem adds a page's root view and returns that view as
	 * the key, so isViewFromObject compares views directly. destroyItem only removes the view, so
	 * the page object stays in mContentList and can be added again.
	 */
	public class QuestionAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			InterviewQuestionPager pager = mContentList.get(position);
			container.addView(pager.mRootView);
			return pager.mRootView;
		}

	}

	@Override
	protected void onDestroy() {
		release();
		player.release();
		if (mContentList != null) {
			for (InterviewQuestionPager page : mContentList) {
				// a recording still going lets the microphone go, and the page's players stop
				page.pauseAnswer();
			}
		}
		// Dropping the lists and the player after pausing every page leaves nothing for a late
		// callback to reach through these fields.
		mContentList = null;
		questions = null;
		player = null;
		super.onDestroy();
	}

}
