/*
 * Loads question solutions from the network and shows them one per page in a ViewPager, with an
 * answer card as the last page. A non-zero favoriteType extra requests a favourite list; otherwise
 * the exercise's solutions are requested by id and matched against commit records held by the
 * application. Each response listener clears the shared lists (answerItemData, mChapter,
 * mQuestionList) and calls setViewPager, which builds the pages, the answer-card items and the
 * chapter groups in one pass. Page changes update mCurrentQuestion, which drives the favourite
 * button and the favourite request. The back and answer-card buttons switch between the answer
 * card and the page viewed just before it.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.answercard.Chapter;
import com.garsarel.shangzheng.data.CommitQuestionData;
import com.garsarel.shangzheng.data.QuestionChapter;
import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.data.QuestionSolution;
import com.garsarel.shangzheng.fragment.SolutionAnswerCardPager;
import com.garsarel.shangzheng.fragment.SolutionPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.QuestionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows solutions for the exercise's questions whose commit status is 1, or for all of a favourite
 * list's questions. The answer card is always the last page, after the question pages.
 */
public class ErrorExaminationSolutionActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "SolutionActivity";
	
	/**
	 * Pager position of the answer card, equal to the number of question pages; it stays 0 until
	 * setViewPager runs, and the back handlers never treat position 0 as the answer card.
	 */
	private int ANSWER_CARD_INDEX;

	private QuestionBar mQuestionBar;

	private FragAdapter adapter;

	/**
	 * Question pages in list order, then the answer card; the adapter holds this same list, so its
	 * indexes are pager positions.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Current pager position, and the position before the last page change; the latter is where
	 * the answer-card and back buttons return to.
	 */
	private int mCurrentQuestionPager = 0;
	private int mPreQuestionPager = 0;
	private ViewPager mViewPager;
	private SolutionAnswerCardPager mAnswerCardPager;

	private QuestionSolution mCurrentQuestion;

	private int mExercisesId;
	private int questionIndex = 0;
	private String questionTypeName;

	/**
	 * Every question in the response, including those given no page; setCurrentQuestion maps a
	 * page back to an entry here through SolutionPager.getIndex().
	 */
	private ArrayList<QuestionSolution> mQuestionList = new ArrayList<QuestionSolution>();
	/**
	 * Read from the application only in exercise mode; it stays null for a favourite list, so
	 * every lookup finds no record and yields status -2.
	 */
	private ArrayList<CommitQuestionData> mCommitQuestionList;

	/**
	 * Number of question pages built by setViewPager; it becomes the answer card's position and
	 * the question count of the single unnamed chapter.
	 */
	private int mQuestionCount;
	/**
	 * Size of the full response list, passed to each page as its total even when some questions
	 * are filtered out.
	 */
	private int questionTotalNumber = 0;
	private int favoriteType = 0;
	private boolean showChapterTitle = false;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		// initView and initViewPager must run before loadData, because a response reaches
		// setViewPager, which uses mViewPager and mQuestionBar.
		setContentView(R.layout.activity_solution);

		initView();
		initViewPager();

		loadData();
	}

	/**
	 * The answer card that the system recreates with this screen gets its delegate again here.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof SolutionAnswerCardPager) {
			answerCardDelegate.delegate((SolutionAnswerCardPager) fragment);
		}
	}

	/**
	 * Request body for the exercise call; mExercisesId must already be read from the intent, as
	 * loadData does before calling this.
	 */
	private JSONObject getExercisesJson() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("e_id", mExercisesId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Reads the intent extras (missing ints default to 0, booleans to false), sends one of two
	 * requests, then creates the answer card that setViewPager appends as the last page.
	 */
	private void loadData() {

		showProgressDialog(getResources().getString(R.string.progress_loading));

		Intent intent = getIntent();
		mExercisesId = intent.getIntExtra("exercisesId", 0);
		questionTypeName = intent.getStringExtra("questionTypeName");
		favoriteType = intent.getIntExtra("favoriteType", 0);
		questionIndex = intent.getIntExtra("questionIndex", 0);
		showChapterTitle = intent.getBooleanExtra("showChapterTitle", false);

		showProgressDialog(getResources().getString(R.string.progress_loading));
		// Favourite mode needs no commit records; exercise mode loads them first so statuses can
		// be looked up when the solutions arrive.
		if (favoriteType != 0) {
			mNetwork.getFavoriteSolutionList(favoriteType, new favoriteSolutionListener(), new errorListener());			
		} else {
			mCommitQuestionList = mApplication.getCommitQuestion();			
			mNetwork.getQuestionSolutionListByExercisesId(getExercisesJson(), new responseListener(), new errorListener());
		}

		mAnswerCardPager = new SolutionAnswerCardPager(showChapterTitle);
		answerCardDelegate.delegate(mAnswerCardPager);
	}

	private void initView() {
		mQuestionBar = (QuestionBar) findViewById(R.id.question_bar);
		mQuestionBar.hideTime();
		questionBarDelegate.delegate(mQuestionBar);
	}

	public void setCurrentQuestionPager(int postion) {
		mViewPager.setCurrentItem(postion);
	}
	
	public int getQuestionTotalNumber() {
		return questionTotalNumber;
	}

	private void initViewPager() {

		mViewPager = (ViewPager) findViewById(R.id.question_viewpager);

	}

	private QuestionMaterials getMaterial(List<QuestionMaterials> list, int id) {
		if (list != null) {
			for (QuestionMaterials material : list) {
				if (material.getId() == id) {
					return material;
				}
			}
		}
		return null;
	}
	/**
	 * Linear search by question id, returning null when there is no list or no match; setViewPager
	 * calls it once per question.
	 */
	private CommitQuestionData getCommitQuestionInfo(int id) {
		if (mCommitQuestionList != null) {
			for (CommitQuestionData questionCimmitData : mCommitQuestionList) {
				if (questionCimmitData.getId() == id) {
					return questionCimmitData;
				}
			}
		}
		return null;
	}
	
	/**
	 * -2 means there is no commit record for the question. Only status 1 is turned into a page,
	 * except in a favourite list, where every question is.
	 */
	private int getQuestionStatus(CommitQuestionData questionCimmitData) {
		if (questionCimmitData == null) {
			return -2;
		} else {
			return questionCimmitData.getAnswerResult();
		}
	}
	
	private String getSelectAnswer(CommitQuestionData questionCimmitData) {
		if (questionCimmitData == null) {
			return ""; 
		} else {
			return questionCimmitData.getSelectAnswer();
		}
	}
	
	
	/**
	 * Walks the application's chapters in order, taking each chapter's count as the next
	 * consecutive run of mQuestionList, and adds a Chapter only if that run has at least one
	 * status-1 question. Example: counts 3 and 2 cover list indexes 0–2 and 3–4; if only index 4
	 * has status 1, one Chapter is added, for the second chapter, with count 1. The chapter counts
	 * must not add up to more than the list size, or get throws.
	 */
	private void setChapterData(){
		List<QuestionChapter> chapterInfo = mApplication.getQuestionChapter();
		
		int questionID = 0;
		int offset = 0;
		QuestionSolution question;
		CommitQuestionData questionCimmitInfo;
		for (QuestionChapter questionChapter : chapterInfo) {
			int count = 0;
			offset += questionChapter.getCount();
			for (int i = questionID; i < offset; i++) {
				question = mQuestionList.get(i);
				questionCimmitInfo = getCommitQuestionInfo(question.getId());
				if (getQuestionStatus(questionCimmitInfo) == 1) {
					count++;
				}
			}
			questionID = offset;
			
			if (count > 0) {
				Chapter chapter = new Chapter();
				chapter.setName(questionChapter.getName());
				chapter.setQuestionCount(count);
				mChapter.add(chapter);
			}
		}
	}
	
	/**
	 * One entry per question page, in page order, holding the question's index in mQuestionList
	 * and its status.
	 */
	private ArrayList<AnswerItem.AnswerItemSolutionData> answerItemData = new ArrayList<AnswerItem.AnswerItemSolutionData>();
	private ArrayList<Chapter> mChapter = new ArrayList<Chapter>();

	
	/**
	 * Builds everything from mQuestionList in one pass, so the pages, answerItemData and the
	 * answer card's positions stay aligned.
	 */
	private void setViewPager(List<QuestionMaterials> materials) {
		
		QuestionSolution question;
		CommitQuestionData questionCimmitInfo;
		
		questionTotalNumber = mQuestionList.size();
		
		for (int i = 0; i < questionTotalNumber; i++) {
			question = mQuestionList.get(i);
			questionCimmitInfo = getCommitQuestionInfo(question.getId());

			// Exercise mode keeps only status 1; favourite mode keeps every question. Example:
			// statuses 1, 0, -2, 1, 1 give pages for list indexes 0, 3 and 4, and put the answer
			// card at position 3.
			if(getQuestionStatus(questionCimmitInfo) == 1 || favoriteType != 0){
				QuestionMaterials material = getMaterial(materials, question.getMaterialId());			

				// i+1 is the question's 1-based number in the full list, so shown numbers can
				// skip, for example 1, 4, 5.
				SolutionPager questionPager = new SolutionPager(
						questionTypeName, i+1, questionTotalNumber,
						getQuestionStatus(questionCimmitInfo), 
						getSelectAnswer(questionCimmitInfo),
						question, material);			
				mFragments.add(questionPager);
				
				AnswerItem.AnswerItemSolutionData answerItem = new AnswerItem.AnswerItemSolutionData(i);
				answerItem.setStatus(getQuestionStatus(questionCimmitInfo));				
				answerItemData.add(answerItem);
				
				mQuestionCount++;
			}
		}
		
		// With chapter titles, groups come from the application's chapter data; otherwise one
		// unnamed group holds every question page.
		if (showChapterTitle) {
			setChapterData();
		} else {
			Chapter chapter = new Chapter();
			chapter.setName("");
			chapter.setQuestionCount(mQuestionCount);
			mChapter.add(chapter);
		}
		
		mFragments.add(mAnswerCardPager);
		ANSWER_CARD_INDEX = mQuestionCount;
				
		adapter = new FragAdapter(this.getSupportFragmentManager(), mFragments);
		
		mViewPager.setAdapter(adapter);
		// Keeps up to five pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setCurrentItem(questionIndex);
		mViewPager.setOnPageChangeListener(pageChangeListener);
		
		// The listener is registered after setCurrentItem, so it misses that first selection; the
		// current and previous positions and the question are set here by hand.
		mCurrentQuestionPager = questionIndex;
		mPreQuestionPager = mCurrentQuestionPager;
		setCurrentQuestion();
		
		updateCollectStatus();
	}

	
    /**
     * 0 on the answer card, where there is no current question.
     */
    private int getQuestionFavorStatus() {        
        if (mCurrentQuestion != null) {
			return mCurrentQuestion.getFavor();
		}
		
        return 0;
    }
    
    private void setQuestionFavorStatus(int favor) {
    	if (mCurrentQuestion != null) {
			mCurrentQuestion.setFavor(favor);
		}
    }

    
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			
			// The previous position is saved before it is overwritten, for the return from the
			// answer card.
			mPreQuestionPager = mCurrentQuestionPager;
			mCurrentQuestionPager = position;	
			
			setCurrentQuestion();
			
			// There is no question to favourite on the answer card, so the button is disabled
			// there and refreshed on every other page.
			if (ANSWER_CARD_INDEX == position) {
				setCollectEnable(false);
			} else {
				setCollectEnable(true);
				updateCollectStatus();
			}
		}
	};

	private void setCurrentQuestion() {
		// Only a SolutionPager yields a question. The answer card sets null, which reads as
		// "not favourited" with question id 0.
		Fragment mFragment = mFragments.get(mCurrentQuestionPager);
		if (mFragment instanceof SolutionPager) {
			SolutionPager mPager = (SolutionPager) mFragment;
			mCurrentQuestion = mQuestionList.get(mPager.getIndex());
		} else {
			mCurrentQuestion = null;
		}
	}
	
	private void updateCollectStatus() {
		int favoritType = getQuestionFavorStatus();

		if (favoritType == 0) { // 未收藏
			mQuestionBar.renderCollectClick(false);
		} else {
			mQuestionBar.renderCollectClick(true);
		}
	}
    
    private int getQuesionId() {
    	int questionId = 0;
    	
    	if (mCurrentQuestion != null) {
    		questionId = mCurrentQuestion.getId();
		}
    	
    	return questionId;
    }
    
    /**
     * Sends flag 1 to add when the local favor is 0, otherwise flag 0 to remove; the local value
     * changes only when favoriteListener gets a response.
     */
    private void favoriteQuestion() {
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
			jsonObject.put("q_id", getQuesionId());	
			if (getQuestionFavorStatus() == 0) { //未收藏
				jsonObject.put("flag", 1);					
			} else {
				jsonObject.put("flag", 0);	
			}	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	mNetwork.postFavorite(jsonObject, 
			    			new favoriteListener(), 
			    			new errorListener());
    }

    
	/**
	 * Feeds the answer card its items and chapters; the index passed to onQuestionClicked is used
	 * directly as a pager position.
	 */
	private SolutionAnswerCardPager.AnswerCardFragmentDelegate answerCardDelegate = new SolutionAnswerCardPager.AnswerCardFragmentDelegate() {

		@Override
		public void onQuestionClicked(int index) {			
			setCurrentQuestionPager(index);	
		}

		@Override
		public void onChapterTitleClicked(int index) {
			
		}

		@Override
		public AnswerItem.AnswerItemData getAnswerItemData(int index) {
			// Indexes past the end are clamped to the last entry; for example, index 7 with 5
			// entries returns entry 4.
			if (index >= answerItemData.size()) {
				index = answerItemData.size() - 1;
			}
			return answerItemData.get(index);
		}

		@Override
		public ArrayList<Chapter> getChapters() {
			return mChapter;
		}
		
		@Override
		public String getAnswerCardTitle() {
			return questionTypeName;
		}
	};


	private QuestionBar.QuestionBarDelegate questionBarDelegate = new QuestionBar.QuestionBarDelegate() {

		@Override
		public void onBackClick() {
			// Same rule as onBackPressed: from the answer card, go back to the previous page
			// instead of closing.
			if (ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX) {
		    	setCurrentQuestionPager(mPreQuestionPager);
			} else {
				onBackPressed();
			}
		}

		@Override
		public void onTimeClick() {

		}

		@Override
		public void onCollectClick(boolean collect) {                
			favoriteQuestion();
		}

		@Override
		public void onAnswerCardClick() {
			
			// Toggles between the answer card and the page viewed before it.
			if (mCurrentQuestionPager == ANSWER_CARD_INDEX) {
				setCurrentQuestionPager(mPreQuestionPager);
			} else {
				setCurrentQuestionPager(ANSWER_CARD_INDEX);
			}
		}
	};
	
	
	public void setCollectEnable(boolean enable) {
		mQuestionBar.renderCollectEnable(enable);
	}

		
	@Override
    public void onBackPressed() {
    	// Leaving the answer card returns to the previous page; on any other page the screen
    	// closes as usual.
    	if (ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX) {
    		setCurrentQuestionPager(mPreQuestionPager);
		} else {
			super.onBackPressed();
		}
    }

	
	/**
	 * Serves pages from the activity's fragment list. getCount equals the list size, so the modulo
	 * in getItem leaves every position unchanged. The one-argument constructor leaves the list
	 * null.
	 */
	public class FragAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public FragAdapter(FragmentManager fm) {
			super(fm);
		}

		public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position % fragments.size());
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}
	
	
    /**
     * Exercise response: clears the shared lists, then refills them; an empty response leaves the
     * pager with no adapter.
     */
    private class responseListener implements Network.responseSolutionQuestionListener {

		@Override
		public void onResponse(List<QuestionMaterials> materials,
				List<QuestionSolution> questions) {
			closeProgressDialog();
			
			answerItemData.clear();
			mChapter.clear();
			mQuestionList.clear();
			mQuestionList.addAll(questions);
			
			if (mQuestionList.size() > 0) {
				setViewPager(materials);				
			}
		}
    }
    
    
    /**
     * Handles its response the same way as responseListener.
     */
    private class responseSuiteListener implements Network.responseSuiteSolutionListener {

		@Override
		public void onResponse(List<QuestionMaterials> materials,
				List<QuestionSolution> questions) {
			closeProgressDialog();
			
			answerItemData.clear();
			mChapter.clear();			
			mQuestionList.clear();
			mQuestionList.addAll(questions);
			
			if (mQuestionList.size() > 0) {
				setViewPager(materials);				
			}
		}
    	
    }
    
    /**
     * Runs after the server accepts the toggle; it flips the local favor value and the button, and
     * shows a toast only when adding.
     */
    private class favoriteListener implements Network.responseFavoriteListener {

		@Override
		public void onResponse() {
			if (getQuestionFavorStatus() == 0) { //未收藏
				setQuestionFavorStatus(1); //已收藏
				
				mQuestionBar.renderCollectClick(true);
				
                showFavorToast();
                
			} else {
				setQuestionFavorStatus(0); //未收藏
				mQuestionBar.renderCollectClick(false);
			}						
		}
    }
    
    /**
     * Favourite-list response: the same reset-and-build as responseListener; with no commit
     * records, every page gets status -2.
     */
    private class favoriteSolutionListener implements Network.responseFavoriteSolutionListener {

		@Override
		public void onResponse(List<QuestionMaterials> materials,
				List<QuestionSolution> questions) {
			closeProgressDialog();
			
			answerItemData.clear();
			mChapter.clear();			
			mQuestionList.clear();
			mQuestionList.addAll(questions);
			
			if (mQuestionList.size() > 0) {
				setViewPager(materials);				
			}
		}
    	
    }
}
