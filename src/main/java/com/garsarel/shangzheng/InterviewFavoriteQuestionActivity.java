/*
 * Pages through the favorited questions of one category, one pager page per question. It also lets
 * the user toggle the favorite state of the question on screen. The category's name, id and total
 * count come from the FavoriteCategory extra. Questions load in pages of five; each batch is
 * appended to mQuestionList, and one InterviewFavoriteQuestionPager per new question goes into
 * mContentList, which backs the PagerAdapter. Selecting the last loaded page fetches the next
 * batch until the total count is reached. A single player, shared with every pager, reports its
 * state to whichever AudioView was last set through setAudioView.
 */
package com.garsarel.shangzheng;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.shangzheng.bean.InterviewFavoriteCategorys.FavoriteCategory;
import com.garsarel.shangzheng.bean.InterviewQuestion;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.fragment.InterviewFavoriteQuestionPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的试题-列表
 *
 */
public class InterviewFavoriteQuestionActivity extends BaseActivity implements InterviewFavoriteQuestionPager.Host {
	/**
	 * This list is index-aligned with mContentList: entry i of each belongs to question i.
	 */
	private ArrayList<Question> mQuestionList;

	private CheckedTextView favorite;

	private TextView questionTitle;
	private TextView questionIndex;
	private QuestionAdapter mQuestionAdapter;
	private ViewPager questionPager;
	private List<InterviewFavoriteQuestionPager> mContentList = new ArrayList<InterviewFavoriteQuestionPager>();
	private PlayerAudioFromNetwork player;
	private AudioView mAudioView;
	/**播放的对象集合*/
	private ArrayList<PlayerAudioFromNetwork> playList = new ArrayList<PlayerAudioFromNetwork>();

	private FavoriteCategory mFavoriteCategory;
	private String title;
	private int categoryId;
	/**
	 * This is the index of the selected page. The favorite toggle, the index label and the
	 * favorite reply listener all read it.
	 */
	private int questionItem;
	/**
	 * This is the category's total question count, taken from the extra. Paging stops once
	 * mQuestionList holds this many.
	 */
	private int count;
	private int pageSize = 5;
	/**
	 * This is the 1-based page number the next request asks for. It advances on every successful
	 * response.
	 */
	private int page = 1;

	@Override
		protected void initContentView(Bundle savedInstanceState) {
			setContentView(R.layout.activity_interview_favorite_question);
			BackBar bar = (BackBar) this.findViewById(R.id.title_bar);
			bar.setTitle("尚政公务员面试");
			// The caller must put a FavoriteCategory under "favoriteCategory", because its fields
			// are read right away.
			mFavoriteCategory = (FavoriteCategory) getIntent().getSerializableExtra("favoriteCategory");
			title = mFavoriteCategory.category_name;
			categoryId = mFavoriteCategory.category;
			count = mFavoriteCategory.count;
			initView();
			initData();
			// Loading starts last, so the pager adapter and page listener exist before the first
			// response arrives.
			onLodMore();
		}

	private void onLodMore() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		mNetwork.getInterviewFavoriteQuestion(page,pageSize,categoryId,new responseListener() , new errorListener());
			
	}

	@Override
	protected void audioPause() {
		// This pauses the shared player and also each pager's own answer playback.
		player.pause();
		for (InterviewFavoriteQuestionPager pager : mContentList) {
			pager.pauseAnswer();
		}
	}

	private void initView() {
		questionPager = (ViewPager)findViewById(R.id.question_pager);
		favorite = (CheckedTextView)findViewById(R.id.text_collect);
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				favoriteQuestion();
			}
		});
		questionTitle = (TextView)findViewById(R.id.question_title);
		questionIndex = (TextView)findViewById(R.id.question_index);//1/20
		// One player is created for the whole screen and handed to every pager as it is built.
		player = new PlayerAudioFromNetwork();
		player.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {

			@Override
			public void onStop() {
				// On stop, the AudioView shows the not-playing state and its full duration again
				// instead of the elapsed time.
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
				Toast.makeText(InterviewFavoriteQuestionActivity.this, "加载错误", Toast.LENGTH_SHORT).show();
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
		// Taps are ignored until the first page of questions has come.
		if(mQuestionList.size() == 0){
			return;
		}
		Question question = mQuestionList.get(questionItem);
		JSONObject json = new JSONObject();
		// An is_favorite of "1" means favorited. Removal sends only the id; adding sends JSON with
		// the id as a string, so id 42 becomes {"question":"42"}.
		if(question.is_favorite.equals("1")){
			mNetwork.postRemoveFavoriteInterview(question.id,new favoriteResponseListener() , new errorListener());
		}else{
			try {
				json.put("question",question.id+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mNetwork.postFavoriteInterview(json , new favoriteResponseListener() , new errorListener());
		}


	}

	/**
	 * 设置播放器
	 * @param audioView
	 */
	public void setAudioView(AudioView audioView) {
		mAudioView=audioView;
	}
	public AudioView getAudioView(){
		return mAudioView;
	}

	private void initData() {
		questionTitle.setText(title);
		mQuestionList = new ArrayList<Question>();
		mQuestionAdapter = new QuestionAdapter();
		questionPager.setAdapter(mQuestionAdapter);
		questionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 停止语音
				player.pause();

				questionItem = position;
				// The label is 1-based; for example, position 2 with 10 questions loaded reads
				// "3/10".
				questionIndex.setText((questionItem + 1) + "/" + mQuestionList.size());
				favorite.setChecked(mQuestionList.get(position).is_favorite.equals("1"));

				// Only the last loaded page triggers paging. With count 12: index 4 loads page 2
				// (10 questions), index 9 loads page 3 (12 questions), and index 11 shows the
				// no-more toast.
				if (position >= mQuestionList.size()-1) {
					if (mQuestionList.size() < count) {
						onLodMore();
					}else {
						showToast("沒有更多题目");
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void showProgressDialog(String msg) {
		super.showProgressDialog(msg);
	}

	@Override
	public void closeProgressDialog() {
		super.closeProgressDialog();
	}

	/**
	 * Each page's key is the pager's root view. Pages live in mContentList, so a destroyed page is
	 * re-added from the same object later.
	 */
	public class QuestionAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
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
			InterviewFavoriteQuestionPager pager = mContentList.get(position);
			container.addView(pager.mRootView);
			return pager.mRootView;
		}

	}

	/**
	 * The players handed in here are collected in playList, and getPlayerAudio returns that same
	 * list.
	 */
	public void setPlayerAudio(PlayerAudioFromNetwork playerAudioFromNetwork) {
		playList.add(playerAudioFromNetwork);
	}
	/**
	 * 获取存放到队列中的播放器
	 */
	public ArrayList<PlayerAudioFromNetwork> getPlayerAudio(){
		return playList;
	}

	@Override
	protected void onDestroy() {
		// The shared player is released and dropped before the base teardown.
		player.release();
		player = null;
		super.onDestroy();
	}
	/** 获取收藏试题数据成功的响应监听器*/
	class responseListener implements Network.responseInterviewFavoriteQuestionReportListener{

		@Override
		public void onResponse(InterviewQuestion data) {
			closeProgressDialog();
			// The page advances before the check, and an empty batch closes the screen whether it
			// came from the first page or a later one.
			page++;
			ArrayList<Question> questions = data.questions;
			if (questions == null || questions.size() == 0) {
				finish();
			}else  {
				// startIndex marks where the new batch begins, so pagers are built only for new
				// questions, each given its absolute index.
				int startIndex = mQuestionList.size();
				mQuestionList.addAll(questions);
				List<InterviewFavoriteQuestionPager> questionPagerList = new ArrayList<InterviewFavoriteQuestionPager>();
				for (int i = startIndex; i < mQuestionList.size(); i++) {
					questionPagerList.add(new InterviewFavoriteQuestionPager(InterviewFavoriteQuestionActivity.this, i, mQuestionList.get(i), player));
				}

				mContentList.addAll(questionPagerList);
				mQuestionAdapter.notifyDataSetChanged();
				// After the first batch questionItem is still 0, so this sets the toggle and the
				// label for the first question.
				favorite.setChecked(mQuestionList.get(questionItem).is_favorite.equals("1"));
				questionIndex.setText((questionItem + 1) + "/" + mQuestionList.size());
			}
		}
	}

	class favoriteResponseListener implements Network.responseCollectInterviewReportListener{
		/**
		 * The index is captured when the listener is built, which is when the request is sent, so
		 * a page change in the meantime doesn't redirect the update.
		 */
		private final int item = questionItem;

		@Override
		public void onResponse(String data) {
			// Local favorite state flips only after the server replies, where "2" marks not
			// favorited. The change applies to the question that was selected when the request
			// was sent, and the toggle follows it only while that question is still selected.
			Question question = mQuestionList.get(item);
			if(question.is_favorite.equals("1")){
				question.is_favorite="2";
			}else{
				showFavorToast();
				question.is_favorite="1";
			}
			if(item == questionItem) favorite.setChecked(question.is_favorite.equals("1"));
		}
	}

}
