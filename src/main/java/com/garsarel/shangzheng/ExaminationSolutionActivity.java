/*
 * Shows a swipeable review of solved questions, with an answer card as the last page. loadData
 * reads the launch extras and asks the network for either the favorite questions or one exercise's
 * questions. The response listeners then call setViewPager to build one solution page per
 * question, plus the answer card. Each question is matched to its commit record by id to get its
 * status and chosen answer. The page listener tracks the current and previous pages so the
 * question bar's favorite button, the answer card toggle and back navigation stay in step with the
 * shown question.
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
import com.garsarel.shangzheng.fragment.ExaminationSolutionPager;
import com.garsarel.shangzheng.fragment.SolutionAnswerCardPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.QuestionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExaminationSolutionActivity extends BaseActivity {
	private static final String TAG = "SolutionActivity";

	private SolutionAnswerCardPager mAnswerCardPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private int mCurrentQuestionPager = 0;
	private int mPreQuestionPager = 0;
	private int mExercisesId;
	private ArrayList<QuestionSolution> mQuestionList = new ArrayList<QuestionSolution>();
	private ArrayList<CommitQuestionData> mCommitQuestionList;
	private ViewPager mViewPager;
	private FragAdapter adapter;
	private QuestionBar mQuestionBar;
	private QuestionSolution mCurrentQuestion;
	private String questionTypeName;
	private int questionTotalNumber = 0;
	private int favoriteType = 0;
	private int questionIndex = 0;
	private boolean showChapterTitle = false;
	/**
	 * Position of the answer card page, set to the question count in setViewPager; it stays 0
	 * until data arrives, so 0 also means nothing is loaded yet.
	 */
	private int ANSWER_CARD_INDEX;

	private ArrayList<AnswerItem.AnswerItemSolutionData> answerItemData = new ArrayList<AnswerItem.AnswerItemSolutionData>();
	private ArrayList<Chapter> mChapter = new ArrayList<Chapter>();
	
	private SolutionAnswerCardPager.AnswerCardFragmentDelegate answerCardDelegate = new SolutionAnswerCardPager.AnswerCardFragmentDelegate(){
		@Override
		public void onQuestionClicked(int index) {
			setCurrentQuestionPager(index);
		}

		@Override
		public void onChapterTitleClicked(int index) {

		}

		@Override
		public AnswerItem.AnswerItemData getAnswerItemData(int index) {
			// An index past the end is clamped to the last item instead of throwing.
			if(index >= answerItemData.size()){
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
			// From the answer card, back returns to the page shown before it; before data loads
			// (index 0) it falls through to normal back handling.
			if(ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX){
				setCurrentQuestionPager(mPreQuestionPager);
			}else{
				onBackPressed();
			}
		}

		@Override
		public void onAnswerCardClick() {
			// Toggles between the answer card and the page the user came from.
			if(mCurrentQuestionPager == ANSWER_CARD_INDEX){
				setCurrentQuestionPager(mPreQuestionPager);
			}else{
				setCurrentQuestionPager(ANSWER_CARD_INDEX);
			}
		}

		@Override
		public void onCollectClick(boolean isCollectClick) {
			favoriteQuestion();
		}

		@Override
		public void onTimeClick() {
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The old page must be saved before mCurrentQuestionPager is overwritten, because it
			// is the target for back and answer card clicks.
			mPreQuestionPager = mCurrentQuestionPager;
			mCurrentQuestionPager = position;
			setCurrentQuestion();
			if(ANSWER_CARD_INDEX == position){
				// The answer card has no question, so the favorite button is disabled there; on a
				// question page it is enabled and redrawn from that question's favor flag.
				setCollectEnable(false);
			}else{
				setCollectEnable(true);
				updateCollectStatus();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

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
			// Because getCount returns the list size, every position the pager asks for is already
			// in range.
			return fragments.get(position % fragments.size());
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		// Views are looked up before loadData because its network callbacks draw into mViewPager
		// and mQuestionBar.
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
			// Only the answer card needs its delegate wired; other fragments pass through.
			answerCardDelegate.delegate((SolutionAnswerCardPager) fragment);
		}
	}

	private JSONObject getExercisesJson() {
		JSONObject obj = new JSONObject();
		try {
			// The request body carries only the exercise id under "e_id".
			obj.put("e_id", mExercisesId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return obj;
	}

	private void loadData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		Intent intent = getIntent();
		// Missing extras default to 0, null or false; a favoriteType of 0 selects the exercise
		// path below.
		mExercisesId = intent.getIntExtra("exercisesId", 0);
		questionTypeName = intent.getStringExtra("questionTypeName");
		favoriteType = intent.getIntExtra("favoriteType", 0);
		questionIndex = intent.getIntExtra("questionIndex", 0);
		showChapterTitle = intent.getBooleanExtra("showChapterTitle", false);
		showProgressDialog(getResources().getString(R.string.progress_loading));
		if(favoriteType != 0){
			mNetwork.getFavoriteSolutionList(favoriteType, new favoriteSolutionListener(), new errorListener());
		}else{
			// Commit records are read only on the exercise path, so in favorites mode
			// mCommitQuestionList stays null and every question gets no record.
			mCommitQuestionList = mApplication.getCommitQuestion();
			mNetwork.getQuestionSolutionListByExercisesId(getExercisesJson(), new responseListener(), new errorListener());
		}
		// The answer card is created here but is added as the last pager page only in
		// setViewPager.
		mAnswerCardPager = new SolutionAnswerCardPager(showChapterTitle);
		answerCardDelegate.delegate(mAnswerCardPager);
	}

	private void initView() {
		mQuestionBar = (QuestionBar) findViewById(R.id.question_bar);
		mQuestionBar.hideTime();
		questionBarDelegate.delegate(mQuestionBar);
	}

	public void setCurrentQuestionPager(int index){
		mViewPager.setCurrentItem(index);
	}

	public int getQuestionTotalNumber(){
		return questionTotalNumber;
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.question_viewpager);
	}

	/**
	 * Linear search by material id; returns null when the list is null or no material matches.
	 */
	private QuestionMaterials getMaterial(List<QuestionMaterials> list, int materialId){
		if(list != null){
			for(QuestionMaterials info :list){
				if(info.getId() == materialId){
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Linear search of the commit records by question id; null means the question has no record.
	 */
	private CommitQuestionData getCommitQuestionInfo(int questionId){
		if(mCommitQuestionList != null){
			for(CommitQuestionData info : mCommitQuestionList){
				if(info.getId() == questionId){
					return info;
				}
			}
		}
		return null;
	}

	// -2 marks a question without a commit record
	private int getQuestionStatus(CommitQuestionData question) {
		// Otherwise the record's answer result is used as the status.
		return question == null ? -2 : question.getAnswerResult();
	}

	private String getSelectAnswer(CommitQuestionData question) {
		// An empty string stands for no selected answer.
		return question == null ? "" : question.getSelectAnswer();
	}

	/**
	 * Builds one answer card chapter per application chapter, copying its name and question count.
	 */
	private void setChapterData(){
		List<QuestionChapter> list = mApplication.getQuestionChapter();
		for(QuestionChapter info : list){
			Chapter chapter = new Chapter();
			chapter.setName(info.getName());
			chapter.setQuestionCount(info.getCount());
			mChapter.add(chapter);
		}
	}

	private void setViewPager(List<QuestionMaterials> list) {
		// Example with 10 questions: pages 0 to 9 are solutions and page 10 is the answer card, so
		// ANSWER_CARD_INDEX becomes 10.
		questionTotalNumber = mQuestionList.size();
		if(showChapterTitle){
			setChapterData();
		}else{
			// Without chapter titles, a single unnamed chapter holds every question.
			Chapter chapter = new Chapter();
			chapter.setName("");
			chapter.setQuestionCount(questionTotalNumber);
			mChapter.add(chapter);
		}

		for (int i = 0; i < questionTotalNumber; i++) {
			QuestionSolution questionInfo = mQuestionList.get(i);
			CommitQuestionData questionCimmitInfo = getCommitQuestionInfo(questionInfo.getId());
			QuestionMaterials material = getMaterial(list, questionInfo.getMaterialId());
			// Pages get a 1-based number, so i = 0 is shown as question 1 of the total.
			ExaminationSolutionPager pager = new ExaminationSolutionPager(questionTypeName,
					i + 1, questionTotalNumber, getQuestionStatus(questionCimmitInfo), getSelectAnswer(questionCimmitInfo),  questionInfo, material);
			mFragments.add(pager);
			AnswerItem.AnswerItemSolutionData itemData = new AnswerItem.AnswerItemSolutionData(i);
			// The answer card item gets the same status as its page, so both show the same result.
			itemData.setStatus(getQuestionStatus(questionCimmitInfo));
			answerItemData.add(itemData);
		}
		mFragments.add(mAnswerCardPager);
		ANSWER_CARD_INDEX = questionTotalNumber;
		// A start index past the last page is clamped to the answer card; with 10 questions, an
		// index of 15 becomes 10.
		if(mFragments.size() <= questionIndex){
			questionIndex = mFragments.size() - 1;
		}
		adapter = new FragAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		// Keeps up to five pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setCurrentItem(questionIndex);
		// The listener is attached after setCurrentItem, so the initial selection does not reach
		// onPageSelected and its state is set by hand below.
		mViewPager.setOnPageChangeListener(pageChangeListener);
		// A second clamp keeps the index within the question list; in the 15 example it becomes 9,
		// which then becomes both the current and previous page.
		if(mQuestionList.size() <= questionIndex){
			questionIndex = mQuestionList.size() - 1;
		}
		mCurrentQuestion = mQuestionList.get(questionIndex);
		mCurrentQuestionPager = questionIndex;
		mPreQuestionPager = mCurrentQuestionPager;
		// Shown the answer card, no question is current, and back leads to the last question.
		if(mViewPager.getCurrentItem() == ANSWER_CARD_INDEX){
			mCurrentQuestionPager = ANSWER_CARD_INDEX;
			mCurrentQuestion = null;
			setCollectEnable(false);
		}
		updateCollectStatus();
	}

	/**
	 * Favor 0 means not a favorite; with no current question it also reads as 0.
	 */
	private int getQuestionFavorStatus() {
		return mCurrentQuestion != null ? mCurrentQuestion.getFavor() : 0;
	}

	private void setQuestionFavorStatus(int status) {
		if(mCurrentQuestion != null){
			mCurrentQuestion.setFavor(status);
		}
	}

	private void setCurrentQuestion() {
		// mCurrentQuestionPager indexes mFragments, and the page's own index picks its question
		// from mQuestionList.
		Fragment fragment = mFragments.get(mCurrentQuestionPager);
		if(fragment instanceof ExaminationSolutionPager){
			mCurrentQuestion = mQuestionList.get(((ExaminationSolutionPager)fragment).getIndex());
		}else{
			mCurrentQuestion = null;
		}
	}

	private void updateCollectStatus() {
		if (getQuestionFavorStatus() == 0) {
			mQuestionBar.renderCollectClick(false);
		} else {
			mQuestionBar.renderCollectClick(true);
		}
	}

	private int getQuesionId() {
		return mCurrentQuestion != null ? mCurrentQuestion.getId() : 0;
	}

	/**
	 * Sends the opposite of the current favor state: flag 1 adds the favorite and flag 0 removes
	 * it. With no current question, q_id is 0.
	 */
	private void favoriteQuestion() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("q_id", getQuesionId());
			if(getQuestionFavorStatus() == 0){
				obj.put("flag", 1);
			}else{
				obj.put("flag", 0);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mNetwork.postFavorite(obj, new favoriteListener(), new errorListener());
	}

	public void setCollectEnable(boolean enable){
		mQuestionBar.renderCollectEnable(enable);
	}

	/**
	 * Each response clears the answer items, chapters and questions before refilling them; an
	 * empty question list leaves the pager without an adapter.
	 */
	private class responseListener implements Network.responseSolutionQuestionListener {

		@Override
		public void onResponse(List<QuestionMaterials> materialList,
							   List<QuestionSolution> questionList) {
			closeProgressDialog();
			answerItemData.clear();
			mChapter.clear();
			mQuestionList.clear();
			mQuestionList.addAll(questionList);
			if (mQuestionList.size() > 0) {
				setViewPager(materialList);
			}
		}

	}

	private class responseSuiteListener implements Network.responseSuiteSolutionListener {

		@Override
		public void onResponse(List<QuestionMaterials> materialList,
							   List<QuestionSolution> questionList) {
			closeProgressDialog();
			answerItemData.clear();
			mChapter.clear();
			mQuestionList.clear();
			mQuestionList.addAll(questionList);
			if (mQuestionList.size() > 0) {
				setViewPager(materialList);
			}
		}

	}

	private class favoriteListener implements Network.responseFavoriteListener {

		@Override
		public void onResponse() {
			// The local flag flips only after the server answers, judged by the state at that
			// time; the toast is shown only when a favorite is added.
			if(getQuestionFavorStatus() == 0){
				setQuestionFavorStatus(1);
				mQuestionBar.renderCollectClick(true);
				showFavorToast();
			}else{
				setQuestionFavorStatus(0);
				mQuestionBar.renderCollectClick(false);
			}
		}

	}

	private class favoriteSolutionListener implements Network.responseFavoriteSolutionListener{
		@Override
		public void onResponse(List<QuestionMaterials> materialList,
							   List<QuestionSolution> questionList) {
			closeProgressDialog();
			answerItemData.clear();
			mChapter.clear();
			mQuestionList.clear();
			mQuestionList.addAll(questionList);
			if (mQuestionList.size() > 0) {
				setViewPager(materialList);
			}
		}
	}

	@Override
	public void onBackPressed(){
		// The system back key follows the same rule as the bar's back button.
		if(ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX){
			setCurrentQuestionPager(mPreQuestionPager);
		}else{
			super.onBackPressed();
		}
	}
}
