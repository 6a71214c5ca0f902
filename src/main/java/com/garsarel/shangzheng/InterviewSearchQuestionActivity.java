/*
 * Shows the single question passed in the "question" extra as the only page of a ViewPager, with a
 * favourite toggle and one shared network audio player. initView must run before initData, because
 * the player it creates is handed to the page's constructor. The player's state callbacks drive
 * whichever AudioView the page registers through setAudioView. A favourite request flips the
 * question's is_favorite flag only after the server answers, and the toggle is then redrawn from
 * that flag. onDestroy releases the player.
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

import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.fragment.InterviewFavoriteQuestionPager;
import com.garsarel.shangzheng.fragment.InterviewSearchQuestionPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewSearchQuestionActivity extends BaseActivity implements InterviewFavoriteQuestionPager.Host {
	private ViewPager questionPager;
	/**
	 * Filled through setPlayerAudio and returned as the same list by getPlayerAudio.
	 */
	private ArrayList<PlayerAudioFromNetwork> playList = new ArrayList<PlayerAudioFromNetwork>();
	private CheckedTextView favorite;
	private Question question;
	private List<InterviewSearchQuestionPager> mContentList;
	private PlayerAudioFromNetwork player;
	private QuestionAdapter mQuestionAdapter;
	/**
	 * Set by the page through setAudioView; every player callback except onError dereferences it.
	 */
	private AudioView mAudioView;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview);
		((BackBar) findViewById(R.id.title_bar)).setTitle("尚政公务员面试");
		
	    Intent intent = getIntent();//获取传来的intent对象
	    question = (Question) intent.getSerializableExtra("question");
	    initView();
	    initData();
	}

	private void initData() {
		if (mContentList == null) {
			mContentList = new ArrayList<InterviewSearchQuestionPager>();
		}
		// Only one page is ever added, so the pager holds exactly this question.
		mContentList.add(new InterviewSearchQuestionPager(this, question, player));
		setViewPagerData();
	}
	
	@Override
	protected void audioPause() {
		player.pause();
		for (InterviewSearchQuestionPager pager : mContentList) {
			pager.pauseAnswer();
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
		player.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {
			@Override
			public void onStop() {
				// On stop the view is deselected and its time display is set back to its own
				// stored time value.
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
				// An error only shows a toast and leaves the AudioView as it is.
				Toast.makeText(InterviewSearchQuestionActivity.this, "加载错误", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onProgress(int currentTime) {
				mAudioView.setCurrentTime(currentTime);
			}

			@Override
			public void onCancelPrepare() {
				// A cancelled prepare ends the progress display the same way a finished one does.
				mAudioView.progressOK();
			}
		});
	}
	
	private void favoriteQuestion() {
		// Used only when adding: the body is {"question": id as text}. Removing sends the id
		// directly.
		JSONObject json = new JSONObject();
		
		// An is_favorite value of "1" marks the question as already saved.
		if (question.is_favorite.equals("1")) {
			mNetwork.postRemoveFavoriteInterview(question.id, new favoriteResponseListener(), new errorListener());
		} else {
			try {
				json.put("question", question.id + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mNetwork.postFavoriteInterview(json, new favoriteResponseListener(), new errorListener());
		}
		
	}
	
	/**
	 * Toggles is_favorite between "1" and "2" only on success, and shows the toast only when
	 * adding, so a failed request leaves the checkbox unchanged.
	 */
	class favoriteResponseListener implements Network.responseCollectInterviewReportListener {
		@Override
		public void onResponse(String data) {
			if (question.is_favorite.equals("1")) {
				question.is_favorite = "2";
				
			} else {
				showFavorToast();
				question.is_favorite = "1";
			}
			favorite.setChecked(question.is_favorite.equals("1"));
		}
	}
	public void setAudioView(AudioView audioView) {
		this.mAudioView = audioView;
	}
	
	public AudioView getAudioView() {
		return mAudioView;
	}
	
	/**
	 * Public overrides that only delegate to the base implementation.
	 */
	@Override
	public void showProgressDialog(String msg) {
		super.showProgressDialog(msg);
	}
	
	@Override
	public void closeProgressDialog() {
		super.closeProgressDialog();
	}
	
	private void setViewPagerData() {
		mQuestionAdapter = new QuestionAdapter();
		questionPager.setAdapter(mQuestionAdapter);
		favorite.setChecked(question.is_favorite.equals("1"));
	}
	
	public void setPlayerAudio(PlayerAudioFromNetwork play) {
		playList.add(play);
	}
	
	public ArrayList<PlayerAudioFromNetwork> getPlayerAudio() {
		return playList;
	}
	
	/**
	 * Each page's view is the page object's mRootView; instantiateItem returns that view itself,
	 * so isViewFromObject can compare by identity.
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
			InterviewSearchQuestionPager pager = mContentList.get(position);
			container.addView(pager.mRootView);

			return pager.mRootView;
		}
	}
	
	@Override
	protected void onDestroy() {
		player.release();
		player = null;
		super.onDestroy();
	}
}
