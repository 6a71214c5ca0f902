/*
 * Displays the result report of a finished exercise using values passed in the starting intent,
 * and lets the user open solutions from it. initContentView builds the views, then loadData reads
 * the extras. When an answer list is present, setAnswerData builds one untitled chapter holding
 * every question plus one answer item per question, and render fills the summary view and the
 * answer card. The card asks answerCardDelegate for counts, titles and items, and it forwards each
 * call to the AnswerCardDelegate held in delegate, which reads mChapter and answerItemDatas.
 * Tapping a question, or the all-solutions button, opens SolutionActivity at that index; the
 * wrong-answers button opens ErrorQuestionSolutionActivity.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.answercard.Chapter;
import com.garsarel.shangzheng.answercard.ChapterAnswerCard;
import com.garsarel.shangzheng.data.Answer;
import com.garsarel.shangzheng.data.ExercisesReport;
import com.garsarel.shangzheng.utils.LogUtils;
import com.garsarel.shangzheng.view.ExercisesReportView;
import com.garsarel.shangzheng.view.IMagicView;
import com.garsarel.shangzheng.view.MagicScrollView;

import java.util.ArrayList;

public class ExercisesReportActivity extends BaseActivity
		implements OnClickListener {
	private static final String TAG = "ExercisesReportActivity";

	private int mExercisesId;
	/**
	 * Number of columns in the answer card grid.
	 */
	private static final int NUM_COLUMNS = 5;

	private MagicScrollView scrollView;
	private ExercisesReportView report;
	private TextView timeStampView;

	/**
	 * The card's question index i maps directly to answerItemDatas.get(i).
	 */
	private ArrayList<AnswerItem.AnswerItemSolutionData> answerItemDatas = new ArrayList<AnswerItem.AnswerItemSolutionData>();
	private ArrayList<Chapter> mChapter = new ArrayList<Chapter>();
	private ChapterAnswerCard mChapterAnswerCard;
	private TextView errorQuestionAnalysis;
	
	private String questionTypeName;
	private String submitTime;
	private AnswerCardDelegate delegate = new AnswerCardDelegate();
	/**
	 * Reads the delegate field on every call, so a delegate set through setDelegate takes effect
	 * at once; showChapterTitle returns false, so the single empty chapter name is never shown.
	 */
	private ChapterAnswerCard.ChapterAnswerCardDelegate answerCardDelegate = new ChapterAnswerCard.ChapterAnswerCardDelegate() {
		
		@Override
		public void onQuestionClicked(int questionIndex) {
			delegate.onQuestionClicked(questionIndex);
		}
		
		@Override
		public void onChapterTitleClicked(int chapterIndex) {
			delegate.onChapterTitleClicked(chapterIndex);
		}
		
		@Override
		public int getQuestionCountInChapter(int chapterIndex) {
			return  delegate.getQuestionCountInChapter(chapterIndex);
		}
		
		@Override
		public String getChapterTitle(int chapterIndex) {
			return  delegate.getChapterTitle(chapterIndex);
		}
		
		@Override
		public AnswerItem.AnswerItemData getAnswerItemData(int questionIndex) {
			return  delegate.getAnswerItemData(questionIndex);
		}
		
		@Override
		public boolean showChapterTitle() {
			return false;
		}
	};

	/**
	 * Serves the card from the activity's own lists; an index past the end of mChapter or
	 * answerItemDatas throws.
	 */
	public class AnswerCardDelegate {
		public void delegate(ExercisesReportActivity answerCard) {
			answerCard.setDelegate(this);
		}

		public int getChapterCount() {
			return getChapters().size();
		}

		public String getChapterTitle(int chapterIndex) {
			return getChapters().get(chapterIndex).getName();
		}

		public int getQuestionCountInChapter(int chapterIndex) {
			return getChapters().get(chapterIndex).getQuestionCount();
		}

		public AnswerItem.AnswerItemData getAnswerItemData(int questionIndex) {
			return answerItemDatas.get(questionIndex);
		}

		public void onQuestionClicked(int questionIndex) {
			lookSolution(questionIndex);
		}

		public void onChapterTitleClicked(int chapterIndex) {
			LogUtils.d("QuestionClicked", "QuestionClicked  title index = "
					+ chapterIndex);
		}

		public ArrayList<Chapter> getChapters() {
			return mChapter;
		}
	}

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_exercises_report);
		initView();
		loadData();
	}

	private void initView() {
		scrollView = (MagicScrollView) findViewById(R.id.magic_scroll_view);
		report = (ExercisesReportView) findViewById(R.id.exercises_report_view);
		// Each IMagicView inside the report is handed to the scroll view, which render later
		// notifies through notifyScrollChanged.
		for (IMagicView magic : report.getMagics()) {
			scrollView.addMagic(magic);
		}
		timeStampView = (TextView) findViewById(R.id.header_tip_view);
		mChapterAnswerCard = (ChapterAnswerCard) findViewById(R.id.chapter_answer_card);
		// This must run before render, because render asks the card to draw itself from this
		// delegate.
		answerCardDelegate.delegate(mChapterAnswerCard);
		errorQuestionAnalysis = (TextView) findViewById(R.id.error_question_analysis);
		errorQuestionAnalysis.setOnClickListener(this);

		findViewById(R.id.all_question_analysis).setOnClickListener(this);
	}

	/**
	 * Appends to mChapter and answerItemDatas rather than replacing them; loadData calls it once.
	 */
	private void setAnswerData(ArrayList<Answer> answerList) {
		int questionSize = answerList.size();
		Chapter chapter = new Chapter();
		chapter.setName("");
		chapter.setQuestionCount(questionSize);
		mChapter.add(chapter);
		for (int i = 0; i < questionSize; i++) {
			Answer answer = answerList.get(i);
			// The item's index equals its position in the list, which is the index later passed to
			// lookSolution; its status comes from the answer's result.
			AnswerItem.AnswerItemSolutionData item = new AnswerItem.AnswerItemSolutionData(
					i);
			item.setStatus(answer.getResult());
			answerItemDatas.add(item);
		}
	}

	private void loadData() {
		Intent intent = getIntent();
		// Missing number extras fall back to 0; if the answer list is missing, nothing is
		// rendered.
		mExercisesId = intent.getIntExtra("exercisesId", 0);
		questionTypeName = intent.getStringExtra("questionTypeName");
		submitTime = intent.getStringExtra("submitTime");
		int totalNum = intent.getIntExtra("totalNum",0);
		int rightNum = intent.getIntExtra("rightNum",0);
		int wrongNum = intent.getIntExtra("wrongNum",0);
		float difficulty = intent.getFloatExtra("difficulty",0);
		ArrayList<Answer> answerList = intent.getParcelableArrayListExtra("answer");
		
		
		if(answerList != null){
			ExercisesReport exercisesReport = new ExercisesReport(totalNum, rightNum, wrongNum, difficulty, submitTime, answerList, 0, "");
			setAnswerData(answerList);
			render(exercisesReport);

			// The wrong-answer button is enabled only when wrongNum > 0; a report with 10
			// questions and 10 right answers leaves it disabled.
			errorQuestionAnalysis.setEnabled(wrongNum>0?true:false);
		}
	}

	private void render(ExercisesReport data) {
		String questionType = getString(R.string.exercises_question_type, questionTypeName);;
		String time = getString(R.string.exercises_commit_time, submitTime);;
		timeStampView.setText(questionType + '\n' +time);
		report.render(data);
		mChapterAnswerCard.render(delegate.getChapterCount(), NUM_COLUMNS);

		// post defers this until after layout, when timeStampView has a real height; the view then
		// scrolls just past the header, or, if the header is hidden, only notifies the magic
		// views.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				if (timeStampView.getVisibility() == View.VISIBLE) {
					scrollView.scrollTo(0, timeStampView.getHeight());
				} else {
					scrollView.notifyScrollChanged();
				}
			}
		});
	}

	/**
	 * Called by AnswerCardDelegate.delegate to swap the instance the card's callbacks reach.
	 */
	public void setDelegate(AnswerCardDelegate delegate) {
		this.delegate = delegate;
	}
	private void lookSolution(int questionIndex) {
		Intent intent = new Intent(this,SolutionActivity.class );
		intent.putExtra("questionTypeName", questionTypeName);
		intent.putExtra("questionIndex", questionIndex);
		intent.putExtra("exercisesId", mExercisesId);
		startActivity(intent);
	}

	private void lookErrorQuestongSolution() {
		Intent intent = new Intent(this,ErrorQuestionSolutionActivity.class );
		intent.putExtra("questionTypeName", questionTypeName);
		intent.putExtra("exercisesId", mExercisesId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_question_analysis:
			lookErrorQuestongSolution();
			break;
		case R.id.all_question_analysis:
			lookSolution(0);
			break;

		default:
			break;
		}
	}
}
