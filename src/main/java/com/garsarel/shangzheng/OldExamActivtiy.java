/*
 * Runs a timed exam paper, either a new exam or a saved exercise resumed with its earlier answers
 * and elapsed time, as chosen by the intent extras in loadData. A load response fills the question
 * and chapter lists, and setViewPager builds the pages: for each chapter, a tip page followed by
 * its question pages, then a single answer-card page at the end. The answer card and the top
 * question bar call back through delegates to jump between pages, toggle favorites, pause the
 * clock and commit. A Handler ticks a seconds counter, and that counter feeds the per-question
 * submits, the save on exit and the final commit, which opens the report screen.
 */
package com.garsarel.shangzheng;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.garsarel.shangzheng.answercard.AnswerCardPager;
import com.garsarel.shangzheng.answercard.AnswerCardPager.AnswerCardFragmentDelegate;
import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.answercard.AnswerItem.AnswerItemData;
import com.garsarel.shangzheng.answercard.AnswerItem.AnswerItemQuestionData;
import com.garsarel.shangzheng.answercard.Chapter;
import com.garsarel.shangzheng.data.Answer;
import com.garsarel.shangzheng.data.CommitQuestionData;
import com.garsarel.shangzheng.data.ExercisesHistoryQuestionList;
import com.garsarel.shangzheng.data.ExercisesHistoryQuestionSelectAnswer;
import com.garsarel.shangzheng.data.ExercisesReport;
import com.garsarel.shangzheng.data.Question;
import com.garsarel.shangzheng.data.QuestionChapter;
import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.fragment.ExamQuestionPager;
import com.garsarel.shangzheng.fragment.ExamQuestionTip;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.CustomDialog;
import com.garsarel.shangzheng.view.CustomDialog.Builder;
import com.garsarel.shangzheng.view.QuestionBar;
import com.garsarel.shangzheng.view.QuestionBar.QuestionBarDelegate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OldExamActivtiy extends BaseActivity {
	private static final String TAG = "OldExamActivtiy";
	/**
	 * Pager pages in display order; a position in this list is the pager index used by every
	 * navigation method here.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private int mCurrentQuestionPager = 0;
	/**
	 * Page shown before the current one; the answer card returns to it when closed.
	 */
	private int mPreQuestionPager = 0;
	private QuestionBar mQuestionBar;
	private ArrayList<Question> mQuestionList = new ArrayList<Question>();
	private ArrayList<QuestionChapter> mQuestionChapter = new ArrayList<QuestionChapter>();
	private int questionTotalNumber = 0;
	/**
	 * Set once a load response arrives, so onResume does not start the clock before there is a
	 * paper.
	 */
	private boolean isPrepared = false;
	private int examId = 0;
	/**
	 * Taken from the intent for a resumed exercise, otherwise from the exam response; keys the
	 * commit, save and per-question requests.
	 */
	private int mExercisesId;
	private String questionTypeName;
	/**
	 * One entry per question, built in question order, so position i describes question i of
	 * mQuestionList.
	 */
	private ArrayList<AnswerItemQuestionData> answerItemData = new ArrayList<AnswerItem.AnswerItemQuestionData>();
	private ArrayList<Chapter> mChapter = new ArrayList<Chapter>();
	private AnswerCardPager mAnswerCardPager = new AnswerCardPager();
	private Question mCurrentQuestion;
	/**
	 * Pager index of the answer card; stays 0 until setViewPager runs.
	 */
	private int ANSWER_CARD_INDEX;

	private AnswerCardFragmentDelegate answerCardDelegate = new AnswerCardFragmentDelegate() {

		@Override
		public AnswerItemData getAnswerItemData(int index) {
			return answerItemData.get(index);
		}

		@Override
		public void onQuestionClicked(int index) {
			setCurrentQuestionPager(getQuestionIndex(index));
		}

		@Override
		public void onChapterTitleClicked(int index) {
			setCurrentQuestionPager(getChapterIndex(index));
		}

		@Override
		public ArrayList<Chapter> getChapters() {
			return mChapter;
		}

		@Override
		public void onCommitButtonClicked() {
			if (getQuestionAnswerable() == 0) {
				onCommit();
			} else {
				onCommitDialog();
			}
		}

		@Override
		public boolean showChapterTitle() {
			return true;
		}

		@Override
		public String getAnswerCardTitle() {
			return questionTypeName;
		}
	};

	private boolean timePause = false;
	/**
	 * Seconds on the clock, one per timer tick; a resumed exercise starts from its saved total.
	 */
	private int currentShowTime = 0;
	/**
	 * Clock value when the current question's timing began, reset on each page change and each
	 * single-answer submit.
	 */
	private int preCommitTime = 0;
	private final Handler mHandler = new Handler();
	private static final Long REFRESH_DELAY = 1000L;

	// Pager index of a chapter's tip page: all questions of earlier chapters plus one tip page per earlier chapter
	private int getChapterIndex(int index) {
		// Example with chapters of 3 and 2 questions: chapter index 1 gives 3 questions plus 1
		// earlier tip page, so page 4.
		int page = 0;
		for (int i = 0; i < index; i++) {
			page += mChapter.get(i).getQuestionCount();
		}
		page += index;
		return page;
	}

	// Maps an answer item to its pager index, skipping the chapter tip pages before it
	private int getQuestionIndex(int index) {
		if (index < answerItemData.size()) {
			index = answerItemData.get(index).getQuestionIndex();
			int cnt = 0;
			// Starts at 1 to count the first chapter's tip page; each chapter the question lies
			// past adds another tip page.
			int i = 1;
			for (QuestionChapter chapter : mQuestionChapter) {
				cnt += chapter.getCount();
				// Example with chapters of 3 and 2 questions: question 3 passes cnt 3 (i becomes
				// 2) and stops at cnt 5, giving page 3 + 2 = 5.
				if (index >= cnt) {
					i++;
				} else {
					break;
				}
			}
			index += i;
		} else {
			// Any index past the answer items is taken to mean the answer card.
			index = ANSWER_CARD_INDEX;
		}
		return index;
	}

	private void refreshTime() {
		currentShowTime++;
		mQuestionBar.renderTime(currentShowTime);
	}

	public void stop() {
		mHandler.removeCallbacks(mTimeRefresher);
	}

	public void pauseTimer() {
		mHandler.removeCallbacks(mTimeRefresher);
		mQuestionBar.toggleTime(false);
	}

	public void resumeTimer() {
		mQuestionBar.toggleTime(true);
		// The first tick runs at once, so the counter moves as soon as the clock resumes.
		mHandler.post(mTimeRefresher);
	}

	private final Runnable mTimeRefresher = new Runnable() {

		@Override
		public void run() {
			refreshTime();
			// Reposting itself keeps the clock running until stop or pauseTimer removes the
			// callback.
			mHandler.postDelayed(mTimeRefresher, REFRESH_DELAY);
		}
	};

	private int getQuestionAnswerable() {
		int cnt = 0;
		for (int i = 0; i < answerItemData.size(); i++) {
			// Counts the questions still marked not answered; 0 lets a commit skip the
			// confirmation dialog.
			if (answerItemData.get(i).getAnswerStatus() == AnswerItemQuestionData.STATUS_NOT_ANSWERED) {
				cnt++;
			}
		}
		return cnt;
	}

	private void showPauseDialog() {
		Builder builder = new CustomDialog.Builder(this);
		// The message is filled with the total question count and the unanswered count.
		builder.setMessage(getString(R.string.questiom_pause_message,
				mQuestionList.size(), getQuestionAnswerable()));
		builder.setTitle(R.string.questiom_pause);
		builder.setPositiveButton(R.string.questiom_resume,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						timePause = false;
						resumeTimer();
					}
				});

		CustomDialog dialog = builder.create();
		// Only the resume button can close this dialog, so the clock cannot stay stopped with no
		// dialog on screen.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The questions and the answers picked live in this screen, which loads them again when the
	 * system recreates it: its pages are made anew then, not restored with copies of old questions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
	}

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_question);
		// Both delegates and views are wired up before the request goes out, because the response
		// listeners use the pager and question bar.
		answerCardDelegate.delegate(mAnswerCardPager);
		initView();
		initViewPager();
		loadData();
	}

	private void loadData() {
		showProgressDialog(getResources()
				.getString(R.string.progress_loading));
		Intent intent = getIntent();
		questionTypeName = intent.getStringExtra("questionTypeName");
		examId = intent.getIntExtra("examId", 0);
		mExercisesId = intent.getIntExtra("exercisesId", 0);
		// A non-zero exercisesId resumes a saved exercise; otherwise a new exam is fetched by
		// examId, which is 0 when the extra is absent.
		if (mExercisesId != 0) {
			// history question list
			mNetwork.getExercisesHistoryQuestionList(mExercisesId,
					new exercisesHistoryQuestionListListener(),
					new errorListener());
		} else {
			mNetwork.getExam(examId, new responseListener(),
					new errorListener());
		}
	}

	private void updateQuestionAnswer(
			ArrayList<ExercisesHistoryQuestionSelectAnswer> answerList) {
		Question question;
		// Each saved answer is matched to its question by id and marks that question's answer
		// item.
		for (ExercisesHistoryQuestionSelectAnswer answer : answerList) {
			for (int i = 0; i < mQuestionList.size(); i++) {
				question = mQuestionList.get(i);
				if (question.getId() == answer.getQuestionId()) {
					changeAnswer2Index(question, answer.getQuestionAnswer());
					// A saved answer that converts to no options leaves the question marked not
					// answered.
					if (question.getOptionSelect().size() > 0) {
						setAnswerStatus(i, AnswerItemQuestionData.STATUS_ANSWERED);
					} else {
						setAnswerStatus(i, AnswerItemQuestionData.STATUS_NOT_ANSWERED);
					}
				}
			}
		}
	}

	// Converts option letters ('A', 'B', ...) to zero-based option indexes
	private void changeAnswer2Index(Question question, String answer) {
		char selectAnswerCharArray[] = answer.toCharArray();
		for (int i = 0; i < selectAnswerCharArray.length; i++) {
			// Example: "AC" adds options 0 and 2.
			question.addOptionSelect(selectAnswerCharArray[i] - 65);
		}
	}

	private int getHistroyQuestionIndex(int questionId) {
		for (int i = 0; i < mQuestionList.size(); i++) {
			if (mQuestionList.get(i).getId() == questionId) {
				return i;
			}
		}
		// An unknown id falls back to the first question.
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A clock paused by the user stays paused across leaving and returning; it is then
		// restarted only from the pause dialog.
		if (!timePause && isPrepared) {
			resumeTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the user has paused, the callback is already removed, so there is nothing to stop.
		if (!timePause) {
			stop();
		}
	}

	private void initView() {
		mQuestionBar = (QuestionBar) findViewById(R.id.question_bar);
		questionBarDelegate.delegate(mQuestionBar);
	}

	public void setNextQuestionPager(int index) {
		// Takes an answer-item index, not a pager index, and moves to that question's page.
		setCurrentQuestionPager(getQuestionIndex(index));
	}

	public void setCurrentQuestionPager(int index) {
		mViewPager.setCurrentItem(index);
	}

	private ViewPager mViewPager;

	private FragAdapter adapter;

	public int getQuestionTotalNumber() {
		return questionTotalNumber;
	}

	public void setAnswerStatus(int index, int status) {
		// Indexes outside the answer items are ignored, for example before the pager is built.
		if (index >= 0 && index < answerItemData.size()) {
			answerItemData.get(index).setAnswerStatus(status);
		}
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.question_viewpager);
	}

	private QuestionMaterials getMaterial(List<QuestionMaterials> materialList,
			int id) {
		// With no material list, or no material matching the id, the question gets null material.
		if (materialList != null) {
			for (QuestionMaterials material : materialList) {
				if (material.getId() == id) {
					return material;
				}
			}
		}
		return null;
	}

	private void setViewPager(List<QuestionMaterials> materialList) {
		questionTotalNumber = mQuestionList.size();
		int questionIndexEnd = 0;
		int questionIndexStart = 0;
		// Each chapter claims the next getCount questions of mQuestionList in order.
		for (QuestionChapter questionChapter : mQuestionChapter) {
			ExamQuestionTip tip = new ExamQuestionTip(
					questionChapter.getName(), questionChapter.getTip());
			mFragments.add(tip);

			Chapter chapter = new Chapter();
			chapter.setName(questionChapter.getName());
			chapter.setQuestionCount(questionChapter.getCount());
			mChapter.add(chapter);

			questionIndexEnd += questionChapter.getCount();
			for (int i = questionIndexStart; i < questionIndexEnd; i++) {
				Question question = mQuestionList.get(i);
				QuestionMaterials material = getMaterial(materialList,
						question.getMaterialId());
				ExamQuestionPager questionPager = new ExamQuestionPager(
						questionTypeName, i + 1, question, material);
				mFragments.add(questionPager);
				// Holds the question's list index i, which getQuestionIndex later maps back to a
				// pager page.
				AnswerItem.AnswerItemQuestionData answerItem = new AnswerItem.AnswerItemQuestionData(
						i);
				answerItem.setAnswerStatus(AnswerItemQuestionData.STATUS_NOT_ANSWERED);
				answerItemData.add(answerItem);
			}
			questionIndexStart = questionIndexEnd;
		}
		mFragments.add(mAnswerCardPager);
		// Example with 5 questions in 2 chapters: 5 question pages plus 2 tip pages put the answer
		// card at index 7.
		ANSWER_CARD_INDEX = questionTotalNumber + mChapter.size();
		adapter = new FragAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		// Keeps up to five pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setOnPageChangeListener(pageChangeListener);
		// Collecting stays off until a page selection sets a current question.
		setCollectEnable(false);
		resumeTimer();
	}

	private int getQuestionFavorStatus() {
		// Treats the absence of a current question as not favored.
		return mCurrentQuestion != null ? mCurrentQuestion.getFavor() : 0;
	}

	private void setQuestionFavorStatus(int favor) {
		if (mCurrentQuestion != null) {
			mCurrentQuestion.setFavor(favor);
		}
	}

	private void setCurrentQuestion() {
		// Tip pages and the answer card map to no question; question pages map through the index
		// the fragment was built with.
		Fragment fragment = mFragments.get(mCurrentQuestionPager);
		if (fragment instanceof ExamQuestionPager) {
			mCurrentQuestion = mQuestionList.get(((ExamQuestionPager) fragment)
					.getIndex());
		} else {
			mCurrentQuestion = null;
		}
	}

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Restarts the current question's timing and records the page being left for the
			// answer-card toggle.
			preCommitTime = currentShowTime;
			mPreQuestionPager = mCurrentQuestionPager;
			mCurrentQuestionPager = index;
			setCurrentQuestion();
			if (mCurrentQuestion == null) {
				setCollectEnable(false);
			} else {
				setCollectEnable(true);
				updateCollectStatus();
			}
		}
	};

	private void updateCollectStatus() {
		int favor = getQuestionFavorStatus();
		if (favor == 0) {
			mQuestionBar.renderCollectClick(false);
		} else {
			mQuestionBar.renderCollectClick(true);
		}
	}

	private int getQuesionId() {
		return mCurrentQuestion != null ? mCurrentQuestion.getId() : 0;
	}

	private void favoriteQuestion() {
		JSONObject json = new JSONObject();
		try {
			json.put("q_id", getQuesionId());
			// Asks to add the favorite when the question is not yet favored, otherwise to remove
			// it.
			if (getQuestionFavorStatus() == 0) {
				json.put("flag", 1);
			} else {
				json.put("flag", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A failed favorite request leaves the activity open.
		mNetwork.postFavorite(json, new favoriteListener(), new errorListener(false));
	}

	private QuestionBarDelegate questionBarDelegate = new QuestionBarDelegate() {

		@Override
		public void onAnswerCardClick() {
			// Pressed on the answer card, it returns to the previous page; pressed anywhere else,
			// it opens the card.
			if (mCurrentQuestionPager == ANSWER_CARD_INDEX) {
				setCurrentQuestionPager(mPreQuestionPager);
			} else {
				setCurrentQuestionPager(ANSWER_CARD_INDEX);
			}
		}

		@Override
		public void onBackClick() {
			// Before the pager is built both values are 0, so the index check lets back still
			// leave the screen.
			if (ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX) {
				setCurrentQuestionPager(mPreQuestionPager);
			} else {
				onBackPressed();
			}
		}

		@Override
		public void onCollectClick(boolean click) {
			favoriteQuestion();
		}

		@Override
		public void onTimeClick() {
			// The clock is stopped before timePause is set, so a later onPause finds nothing left
			// to stop.
			pauseTimer();
			showPauseDialog();
			timePause = true;
		}
	};

	public void setCollectEnable(boolean enable) {
		mQuestionBar.renderCollectEnable(enable);
	}

	private void onCommitDialog() {
		Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(R.string.tip_exercises_commit);
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onCommit();
					}
				});

		builder.setNegativeButton(R.string.dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void exitDialog() {
		Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(R.string.exercises_exit_and_save);
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming sends the elapsed time and closes the screen once the server
						// replies.
						saveExercises();
					}
				});

		builder.setNegativeButton(R.string.dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back on the answer card returns to the previous page; anywhere else it asks whether to
		// save and exit.
		if (ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX) {
			setCurrentQuestionPager(mPreQuestionPager);
		} else {
			exitDialog();
		}
	}

	// Converts selected option indexes back to letters ('A', 'B', ...)
	private String getQuestionAnswer(Question question) {
		String answer = "";
		ArrayList<Integer> option = question.getOptionSelect();
		for (Integer i : option) {
			// Example: selections 0 and 2 give "AC".
			answer += String.valueOf((char) (i + 65));
		}
		return answer;
	}

	private int getQuestionResuit(ArrayList<Answer> list, int id) {
		// Questions with no matching answer get the result -1.
		int status = -1;
		for (Answer answer : list) {
			if (answer.getId() == id) {
				status = answer.getResult();
				break;
			}
		}
		return status;
	}

	private void saveCommitQuestionData(ArrayList<Answer> list) {
		ArrayList<CommitQuestionData> commitQuestion = new ArrayList<CommitQuestionData>();
		// Builds one record per question, in question order, to hand to the application object.
		for (Question question : mQuestionList) {
			CommitQuestionData data = new CommitQuestionData(question.getId(),
					getQuestionResuit(list, question.getId()),
					question.getOptionSelect());
			commitQuestion.add(data);
		}
		mApplication.setCommitQuestion(commitQuestion);
	}

	private void onCommit() {
		showProgressDialog(getResources().getString(R.string.progress_commit));
		// Sends whole minutes: 150 seconds on the clock becomes 2.
		mNetwork.getExercisesHistoryListReport(mExercisesId, currentShowTime / 60,
				new exercisesHistoryListReportListener(), new errorListener());
	}

	public void onCommitSingleQuestion() {
		if (mCurrentQuestion != null) {
			// Time spent since the page was shown or the last submit; for example, arriving at 40
			// and submitting at 40 gives 0, which is then sent as 1.
			int deltaTime = currentShowTime - preCommitTime;
			preCommitTime = currentShowTime;
			if (deltaTime <= 0) {
				deltaTime = 1;
			}
			JSONObject json = new JSONObject();
			try {
				json.put("e_id", mExercisesId);
				json.put("q_id", mCurrentQuestion.getId());
				json.put("q_time", deltaTime);
				json.put("q_answer", getQuestionAnswer(mCurrentQuestion));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mNetwork.postExercisesSingleAnswerSubmit(json, null,
					new errorListener(false));
		}
	}

	private void saveExercises() {
		JSONObject json = new JSONObject();
		try {
			json.put("e_id", mExercisesId);
			// The total is sent in seconds and comes back as getTotalTime when the exercise is
			// resumed.
			json.put("e_time_total", currentShowTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog(getResources().getString(R.string.progress_save));
		mNetwork.postExercisesTotalTimeUpdate(json,
				new exercisesToatalTimeUpdateListener(), new errorListener());
	}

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
			// For positions below getCount the modulo leaves the position unchanged.
			return fragments.get(position % fragments.size());
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	private class favoriteListener implements Network.responseFavoriteListener {

		@Override
		public void onResponse() {
			// The local favorite flag and the bar icon are changed only after the server accepts
			// the request.
			if (getQuestionFavorStatus() == 0) {
				setQuestionFavorStatus(1);
				mQuestionBar.renderCollectClick(true);
				showFavorToast();
			} else {
				setQuestionFavorStatus(0);
				mQuestionBar.renderCollectClick(false);
			}
		}

	}

	/**
	 * Shared by every request here: a failed load, commit or save shows the save error and closes
	 * the activity; a failed favorite or single-answer submit only shows it, so the paper goes on.
	 */
	private class errorListener implements Network.responseErrorListener {
		private boolean finish = true;

		errorListener() {
		}

		errorListener(boolean finish) {
			this.finish = finish;
		}

		@Override
		public void onResponseError(int errorCode, String error) {
			closeProgressDialog();
			showToast(getResources().getString(R.string.exercises_save_err));
			if (finish) {
				finish();
			}
		}
	}

	private class responseListener implements
			Network.responseExamListener {
		@Override
		public void onResponse(int exercisesId, List<QuestionMaterials> materialList,
				List<Question> questionList, List<QuestionChapter> chapterList) {
			closeProgressDialog();
			// The exercise id assigned by the server is kept for the commit, save and
			// single-answer requests.
			mExercisesId = exercisesId;
			// The lists are cleared before refilling so that a repeated response does not add
			// duplicates.
			answerItemData.clear();
			mChapter.clear();
			mQuestionList.clear();
			mQuestionList.addAll(questionList);
			mQuestionChapter.clear();
			mQuestionChapter.addAll(chapterList);
			mApplication.setQuestionChapter(mQuestionChapter);
			// Set even for an empty paper; the pager is built only when there are questions.
			isPrepared = true;
			if (mQuestionList.size() > 0) {
				setViewPager(materialList);
				mViewPager.setCurrentItem(0);
				mCurrentQuestion = mQuestionList.get(0);
				mCurrentQuestionPager = 0;
				mPreQuestionPager = mCurrentQuestionPager;
			}
		}
	}

	private class exercisesToatalTimeUpdateListener implements
			Network.responseExercisesTotalTimeUpdateListener {
		@Override
		public void onResponse() {
			closeProgressDialog();
			finish();
		}
	}

	private class exercisesHistoryListReportListener implements
			Network.responseExercisesHistoryListReportListener {
		@Override
		public void onResponse(ExercisesReport data) {
			closeProgressDialog();
			// A null report closes the progress dialog but leaves the activity open.
			if (data != null) {
				Intent intent = new Intent(OldExamActivtiy.this,
						OldExamReportActivity.class);
				intent.putExtra("exercisesId", mExercisesId);
				intent.putExtra("questionTypeName",
						data.getQuestionTitle());
				intent.putExtra("submitTime", data.getSubmitTime());
				intent.putExtra("totalNum", data.getTotalNum());
				intent.putExtra("rightNum", data.getRightNum());
				intent.putExtra("wrongNum", data.getWrongNum());
				intent.putExtra("difficulty", data.getDifficulty());
				intent.putParcelableArrayListExtra("answer",
						data.getAnswerList());
				startActivity(intent);
				// The answers and results are stored in the application object after the report
				// screen is started, and then this screen closes.
				saveCommitQuestionData(data.getAnswerList());
				finish();
			}
		}
	}

	private class exercisesHistoryQuestionListListener implements
			Network.responseExercisesHistoryQuestionListListener {
		@Override
		public void onResponse(ExercisesHistoryQuestionList questionList) {
			closeProgressDialog();
			// The clock resumes from the saved total rather than from zero.
			currentShowTime = questionList.getTotalTime();
			preCommitTime = currentShowTime;
			answerItemData.clear();
			mChapter.clear();
			mQuestionList.clear();
			mQuestionList.addAll(questionList.getQuestionList());
			mQuestionChapter.clear();
			mQuestionChapter.addAll(questionList.getChapterList());
			mApplication.setQuestionChapter(mQuestionChapter);
			isPrepared = true;
			if (mQuestionList.size() > 0) {
				setViewPager(questionList.getMaterialList());
				// Runs after setViewPager, because setAnswerStatus ignores indexes until the
				// answer items exist.
				updateQuestionAnswer(questionList.getSelectAnswerList());
				int questionIndex = getHistroyQuestionIndex(questionList
						.getLastQuestionId());
				// The question's list index doubles as its answer-item index, since the items are
				// built in question order.
				int index = getQuestionIndex(questionIndex);
				mViewPager.setCurrentItem(index);
				mCurrentQuestion = mQuestionList.get(questionIndex);
				mCurrentQuestionPager = index;
				mPreQuestionPager = mCurrentQuestionPager;
			}
		}
	}

}
