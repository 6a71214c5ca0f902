/*
 * Shows a set of questions with their solutions as swipeable pages, followed by one answer-card
 * page that can jump back to any question. loadData reads the launch extras and requests either a
 * favorites list or the solutions of one exercise set. Whichever response arrives resets the
 * shared lists and calls setViewPager, which builds one SolutionPager per question, then the
 * answer card, plus matching status items and chapters. A page listener keeps the current page,
 * the previous page and the current question in step. The question bar's collect button posts a
 * favorite toggle, and the local flag flips only when that request succeeds.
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

public class SolutionActivity extends BaseActivity {

	private final static String TAG = SolutionActivity.class.getSimpleName();
	
	/**
	 * Question pages in question order with the answer card last; the adapter holds this same
	 * list, so positions here are page indexes.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	private ViewPager mViewPager;
	private FragAdapter adapter;
	
	/**
	 * Page index of the answer card, set to the question count in setViewPager; it stays 0 until
	 * data arrives, which is why the back handlers also test it against 0.
	 */
	private int ANSWER_CARD_INDEX; 
	private int mCurrentQuestionPager = 0;
	/**
	 * Page shown before the latest page change; leaving the answer card returns here.
	 */
	private int mPreQuestionPager = 0;
	
	private QuestionSolution mCurrentQuestion;
	private ArrayList<QuestionSolution> mQuestionList = new ArrayList<QuestionSolution>();
	/**
	 * Submitted answers from the application, looked up by question id; in favorite mode it is
	 * never filled, so every question there gets status -2 and an empty chosen answer.
	 */
	private ArrayList<CommitQuestionData> mCommitQuestionList;
	private int questionTotalNumber = 0;
	private int mExercisesId;
	private String questionTypeName;
	/**
	 * Nonzero means the screen lists favorites of this type instead of one exercise set.
	 */
	private int favoriteType = 0;
	/**
	 * Page opened first; setViewPager also reads mQuestionList at this index, so it must be below
	 * the number of questions returned.
	 */
	private int questionIndex = 0;
	private boolean showChapterTitle = false;	
	
	private QuestionBar mQuestionBar;
	
	private SolutionAnswerCardPager mAnswerCardPager;
	
	/**
	 * One status item per question, in question order; the answer card reads it by index through
	 * answerCardDelegate.
	 */
	private ArrayList<AnswerItem.AnswerItemSolutionData> answerItemData = new ArrayList<AnswerItem.AnswerItemSolutionData>();

	/**
	 * Chapters for the answer card: either the application's chapter list or a single unnamed
	 * chapter holding every question.
	 */
	private ArrayList<Chapter> mChapter = new ArrayList<Chapter>();

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_solution);
		// The bar and pager are looked up before loadData, because its network responses fill
		// them.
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
     * A JSONException is only printed, leaving the body without the exercise id.
     */
    private JSONObject getExercisesJson(){
    	JSONObject json = new JSONObject();    	
    	try {
    		json.put("e_id", mExercisesId);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	return json;
    }
	
	private void loadData(){				
		showProgressDialog(getResources().getString(R.string.progress_loading));	
		
		Intent intent = getIntent();
		mExercisesId = intent.getIntExtra("exercisesId", 0);
		questionTypeName = intent.getStringExtra("questionTypeName");
		favoriteType = intent.getIntExtra("favoriteType", 0);
		questionIndex = intent.getIntExtra("questionIndex", 0);
		showChapterTitle = intent.getBooleanExtra("showChapterTitle", false);

		showProgressDialog(getResources().getString(R.string.progress_loading));
		// Both branches end in setViewPager through their response listeners; only the
		// exercise-set branch loads the submitted answers first.
		if (favoriteType != 0){
				mNetwork.getFavoriteSolutionList(favoriteType, new favoriteSolutionListener(), new errorListener());
		} else {
		
		   mCommitQuestionList = mApplication.getCommitQuestion();    		
		   mNetwork.getQuestionSolutionListByExercisesId(getExercisesJson(), new responseListener(), new errorListener());
		}
		// The card is created and given its delegate before any response, so it already exists
		// when setViewPager appends it as the last page.
		mAnswerCardPager = new SolutionAnswerCardPager(showChapterTitle);
		answerCardDelegate.delegate(mAnswerCardPager);		
	}
	
	private void initView() {
        mQuestionBar = (QuestionBar)findViewById(R.id.question_bar);
        // The solution view shows no timer; the delegate receives the collect, back and
        // answer-card clicks.
        mQuestionBar.hideTime();
	    questionBarDelegate.delegate(mQuestionBar);	    
	}
	
	/**
	 * onPageSelected then updates the page indexes and the current question.
	 */
	public void setCurrentQuestionPager( int index ) {
		mViewPager.setCurrentItem(index);
	}
	
	public int getQuestionTotalNumber() {
		return questionTotalNumber;
	}
	
	private void initViewPager() {
		mViewPager = (ViewPager)findViewById(R.id.question_viewpager);
	}	

	/**
	 * Linear search by id; a null list or no match gives null, so the page is built without
	 * material.
	 */
	private QuestionMaterials getMaterial(List<QuestionMaterials> MaterialList, int id ) {
		if (MaterialList == null )
			return null;
		for (QuestionMaterials material : MaterialList ){
			    if ( material.getId() == id ){
			    	return material; 
			    }
		}
		return null;
	}
	
	/**
	 * Null when the list is absent or holds no record with this id.
	 */
	private CommitQuestionData getCommitQuestionInfo(int id) {
		if (mCommitQuestionList == null)
			return null;
		for (CommitQuestionData question :mCommitQuestionList ){
			if (question.getId() == id)
				return question;
		}
		return null;
	}
	
	/**
	 * The same status value feeds the page and its answer-card item, so both show the same state.
	 */
	private int getQuestionStatus (CommitQuestionData question) {
		if (question == null)
			return -2; // 未答
		else
		    return question.getAnswerResult();
	}
	
	/**
	 * An empty string stands for no chosen answer.
	 */
	private String getSelectAnswer (CommitQuestionData question) {
		if (question == null)
			return "";
		else
		    return question.getSelectAnswer();
	}

	/**
	 * Copies each application chapter's name and question count; the counts are taken as given,
	 * not checked against the loaded questions.
	 */
	private void setChapterData(){
		List<QuestionChapter> list = mApplication.getQuestionChapter();
		for (QuestionChapter questionChapter : list ){
	       Chapter chapter= new Chapter();
		   chapter.setName(questionChapter.getName());
		   chapter.setQuestionCount(questionChapter.getCount());
		   mChapter.add(chapter);
		}
		
	}
	
	/**
	 * Pages are numbered from 1 against the total: with 3 questions, pages 0 to 2 show 1/3 to 3/3
	 * and page 3 is the answer card.
	 */
	private void setViewPager( List<QuestionMaterials> MaterialList) {
	    		
		questionTotalNumber = mQuestionList.size();		
			
		if(showChapterTitle){
			setChapterData();
		}else{
			Chapter chapter= new Chapter();
			chapter.setName("");
			chapter.setQuestionCount(questionTotalNumber);
			mChapter.add(chapter);
		}
		
		// For each question, the submitted record and material are found by id; the answer-card
		// item gets the same index i as the page.
		for (int i = 0; i < questionTotalNumber;i++){
			QuestionSolution question = mQuestionList.get(i);
			CommitQuestionData questionCimmitInfo = getCommitQuestionInfo(question.getId());			
			QuestionMaterials material = getMaterial(MaterialList, question.getMaterialId());
			
			SolutionPager questionPager = new SolutionPager(questionTypeName, i+1, 
					questionTotalNumber,
					getQuestionStatus(questionCimmitInfo), 
					getSelectAnswer(questionCimmitInfo),
					question,
					material);

		    mFragments.add(questionPager);			
		    AnswerItem.AnswerItemSolutionData answerItem = new AnswerItem.AnswerItemSolutionData(i);
		    answerItem.setStatus(getQuestionStatus(questionCimmitInfo));
		    answerItemData.add(answerItem);
		}	   
		// The answer card is always appended after the questions, so its page index equals the
		// question count.
		mFragments.add(mAnswerCardPager);
		
		ANSWER_CARD_INDEX = questionTotalNumber;
		
		adapter = new FragAdapter(getSupportFragmentManager(),mFragments);
	    mViewPager.setAdapter(adapter);
	    // Keeps up to five pages on each side of the current one alive while swiping.
	    mViewPager.setOffscreenPageLimit(5);
	    mViewPager.setCurrentItem(questionIndex);
        // The listener is attached after setCurrentItem, so the first selection does not pass
        // through onPageSelected; the lines below set the current question and both indexes
        // directly.
        mViewPager.setOnPageChangeListener(pageChangeListener);
        
        mCurrentQuestion = mQuestionList.get(questionIndex);
        mCurrentQuestionPager = questionIndex;
        mPreQuestionPager = mCurrentQuestionPager;
        updateCollectStatus();
	}
	
	/**
	 * 0 means not a favorite; it is also returned on the answer card, where there is no current
	 * question.
	 */
	private int getQuestionFavorStatus(){
		if (mCurrentQuestion != null)
		    return mCurrentQuestion.getFavor();
		else
			return 0;
	}
	
	private void setQuestionFavorStatus(int status){
		if (mCurrentQuestion != null)
			mCurrentQuestion.setFavor(status);
	}
	
    /**
     * Maps the page back to its question through the page's own index; the answer card gives null.
     */
    private void setCurrentQuestion() {
      	Fragment fragment = mFragments.get(mCurrentQuestionPager);
      	if (fragment instanceof SolutionPager)
      	    mCurrentQuestion = mQuestionList.get(((SolutionPager)fragment).getIndex());
      	else
      		mCurrentQuestion = null;
    }	
	
    private void updateCollectStatus() {
    	
    	int status = getQuestionFavorStatus();
         
    	if ( status == 0 ){
           mQuestionBar.renderCollectClick(false); 
        }else{
           mQuestionBar.renderCollectClick(true); 	
        }
    }
    
    /**
     * 0 is sent when no question is current.
     */
    private int getQuesionId(){
    	return (mCurrentQuestion != null)?mCurrentQuestion.getId():0;
    }
    
    /**
     * Requests the opposite of the stored flag: flag 1 when it is 0, otherwise flag 0. The stored
     * flag changes only in favoriteListener after success.
     */
    private void favoriteQuestion() {
    		JSONObject json = new JSONObject();           		
    		try {    			
    			json.put("q_id", getQuesionId());    			
    			if ( getQuestionFavorStatus() == 0){
    				json.put("flag", 1);
    			}else{
    				json.put("flag", 0);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}

    		mNetwork.postFavorite(json, new favoriteListener(), new errorListener());    	
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// The old page is saved before being overwritten, so back from the card can return to
			// it.
			mPreQuestionPager  = mCurrentQuestionPager;
			mCurrentQuestionPager = index;
			setCurrentQuestion();
			// On the card the collect button is disabled; on a question it is enabled and redrawn
			// from that question's flag.
			if ( ANSWER_CARD_INDEX == index )
				setCollectEnable(false);
			else {
				setCollectEnable(true);
				updateCollectStatus();
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};	

    public void setCollectEnable(boolean enable){
    	mQuestionBar.renderCollectEnable(enable);
    }

    /**
     * Indexes the card passes to onQuestionClicked are used as page indexes, which matches because
     * questions fill pages 0 to count-1.
     */
    private SolutionAnswerCardPager.AnswerCardFragmentDelegate answerCardDelegate = new SolutionAnswerCardPager.AnswerCardFragmentDelegate() {
		
		@Override
		public void onQuestionClicked(int index) {
			setCurrentQuestionPager(index);
		}

		@Override
		public AnswerItem.AnswerItemData getAnswerItemData(int index) {
			return answerItemData.get(index);
		}
		
		@Override
		public ArrayList<Chapter> getChapters() {
			return mChapter;
		}
		
		@Override
		public void onChapterTitleClicked(int position) {

		}

		@Override
		public String getAnswerCardTitle() {
			return questionTypeName;
		}
	};	

    private QuestionBar.QuestionBarDelegate questionBarDelegate = new QuestionBar.QuestionBarDelegate() {
		
		@Override
		public void onTimeClick() {

		}
		
		@Override
		public void onCollectClick(boolean checked) {
		   // The checked value from the bar is not used; the direction comes from the question's
		   // stored flag.
		   favoriteQuestion();
		}
		
		@Override
		public void onBackClick() {
			   // From the card, back returns to the page viewed before it; elsewhere it leaves
			   // through onBackPressed.
			   if  ((ANSWER_CARD_INDEX != 0)&&
					 (mCurrentQuestionPager == ANSWER_CARD_INDEX)){
				    setCurrentQuestionPager(mPreQuestionPager);
			   }else{
		    	   onBackPressed();
			   }
		}
		
		@Override
		public void onAnswerCardClick() {
			// Toggles between the card and the page viewed before it.
			if (mCurrentQuestionPager == ANSWER_CARD_INDEX)
				setCurrentQuestionPager(mPreQuestionPager); 
			else
			    setCurrentQuestionPager(ANSWER_CARD_INDEX);
		}
	};

    
    @Override
    public void onBackPressed() {
    	// Same rule as the bar's back button, so the system back key behaves the same.
    	if ((ANSWER_CARD_INDEX != 0 )&&
    		(mCurrentQuestionPager == ANSWER_CARD_INDEX)) {
			setCurrentQuestionPager(mPreQuestionPager); 
		} else {
			super.onBackPressed();
		}
    }	
    
	/**
	 * Clears items, chapters and questions before rebuilding, and builds pages only when at least
	 * one question came back.
	 */
	private class responseListener implements Network.responseSolutionQuestionListener
	{

		@Override
		public void onResponse(List<QuestionMaterials> MaterialList, 
				List<QuestionSolution> QuestionList) {
			closeProgressDialog();

			answerItemData.clear();
			mChapter.clear();
			
			mQuestionList.clear();
			mQuestionList.addAll(QuestionList);
			if ( mQuestionList.size()>0)
			    setViewPager(MaterialList);	    
		}

	}	

	/**
	 * Handles the suite solution response the same way as responseListener.
	 */
	private class responseSuiteListener implements Network.responseSuiteSolutionListener
	{

		@Override
		public void onResponse(List<QuestionMaterials> MaterialList, 
				List<QuestionSolution> QuestionList) {
			closeProgressDialog();

			answerItemData.clear();
			mChapter.clear();
			
			mQuestionList.clear();			
			mQuestionList.addAll(QuestionList);
			if ( mQuestionList.size()>0)
			    setViewPager(MaterialList);
		}

	}	

	
	/**
	 * Mirrors the toggle chosen in favoriteQuestion: a flag of 0 becomes 1 with the button checked
	 * and a toast, anything else becomes 0.
	 */
	private class favoriteListener implements Network.responseFavoriteListener{

		@Override
		public void onResponse() {
			if ( getQuestionFavorStatus() == 0){
                setQuestionFavorStatus(1);
                mQuestionBar.renderCollectClick(true); 
                showFavorToast();
	    	}else{
	    		setQuestionFavorStatus(0);
    		    mQuestionBar.renderCollectClick(false); 
	    	}						
		}
	}	
	/**
	 * Favorites response, handled the same way as the exercise-set response.
	 */
	private class favoriteSolutionListener implements Network.responseFavoriteSolutionListener {

		@Override
		public void onResponse(List<QuestionMaterials> MaterialList,
				List<QuestionSolution> QuestionList) {
			closeProgressDialog();

			answerItemData.clear();
			mChapter.clear();
			
			mQuestionList.clear();			
			mQuestionList.addAll(QuestionList);
			if ( mQuestionList.size()>0)
			    setViewPager(MaterialList);
		}
	}	
	
	/**
	 * Pager adapter over the activity's fragment list; it keeps the same list object, not a copy.
	 */
	public class FragAdapter extends FragmentPagerAdapter {
	    private List<Fragment> fragments;
	    
	    public FragAdapter(FragmentManager fm) {
	        super(fm);
	    }
	    
	    public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
	        super(fm);
	        this.fragments=fragments;
	    }
	    
	    @Override
	    public Fragment getItem(int position) {
	        // Within getCount the modulo leaves the position unchanged; position 4 on a list of 4
	        // would map back to page 0.
	        return fragments.get(position%fragments.size());
	    }
	    @Override
	    public int getCount() {
	        return fragments.size();
	    }
	}


}
