/*
 * Shows the result report of a submitted exercise set, built entirely from intent extras: a header
 * with the question type and submit time, a report view, and an answer card grouped by chapter.
 * initContentView runs initView to bind the views and link the report's magic views to the scroll
 * view, then loadData reads the extras and, when an answer list is present, builds the card data
 * and renders. The answer card gets its data through answerCardDelegate, which forwards to the
 * replaceable AnswerCardDelegate reading the shared mChapter and answerItemDatas lists. Tapping a
 * question or one of the two analysis buttons opens a solution screen with the type name and
 * exercise id.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.answercard.Chapter;
import com.garsarel.shangzheng.answercard.ChapterAnswerCard;
import com.garsarel.shangzheng.data.Answer;
import com.garsarel.shangzheng.data.ExercisesReport;
import com.garsarel.shangzheng.data.QuestionChapter;
import com.garsarel.shangzheng.view.ExercisesReportView;
import com.garsarel.shangzheng.view.IMagicView;
import com.garsarel.shangzheng.view.MagicScrollView;

import java.util.ArrayList;
import java.util.List;

public class OldExamReportActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = OldExamReportActivity.class.getSimpleName();

    /**
     * Columns per row of the answer card grid, passed to its render call.
     */
    private static final int NUM_COLUMNS = 5;

    private int mExercisesId;
    private String questionTypeName;
    private String submitTime;

    private ArrayList<QuestionChapter> chapterList;
    private ArrayList<Answer> mAnswerlist;
    private ExercisesReport mReportData;

    private MagicScrollView scrollView;
    private ExercisesReportView report;
    private TextView headerTipView;
    private ChapterAnswerCard mChapterAnswerCard;
    private TextView errorQuestionAnalysis;

    /**
     * One entry per answer, in answer-list order, so a list position is the question index used by
     * the card and by lookSolution.
     */
    private ArrayList<AnswerItem.AnswerItemSolutionData> answerItemDatas = new ArrayList<AnswerItem.AnswerItemSolutionData>();
    private ArrayList<Chapter> mChapter = new ArrayList<Chapter>();

    /**
     * Replaceable through setDelegate; the forwarding answerCardDelegate reads this field on every
     * callback, so a swap applies from the next callback on.
     */
    private AnswerCardDelegate delegate = new AnswerCardDelegate();

    // Forwards the answer card callbacks to the current delegate
    private ChapterAnswerCard.ChapterAnswerCardDelegate answerCardDelegate = new ChapterAnswerCard.ChapterAnswerCardDelegate() {

        @Override
        public AnswerItem.AnswerItemData getAnswerItemData(int index) {
            return delegate.getAnswerItemData(index);
        }

        @Override
        public String getChapterTitle(int chapterIndex) {
            return delegate.getChapterTitle(chapterIndex);
        }

        @Override
        public int getQuestionCountInChapter(int chapterIndex) {
            return delegate.getQuestionCountInChapter(chapterIndex);
        }

        @Override
        public void onQuestionClicked(int questionIndex) {
            delegate.onQuestionClicked(questionIndex);
        }

        @Override
        public boolean showChapterTitle() {
            return true;
        }

        @Override
        public void onChapterTitleClicked(int chapterIndex) {
            delegate.onChapterTitleClicked(chapterIndex);
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_old_exam_report);

        // loadData uses views such as errorQuestionAnalysis that initView binds, so initView must
        // run first.
        initView();
        loadData();
    }

    private void initView() {
        scrollView = (MagicScrollView) findViewById(R.id.magic_scroll_view);
        report = (ExercisesReportView) findViewById(R.id.exercises_report_view);
        // Each magic view of the report is registered with the scroll view so that scrolling can
        // drive it.
        for (IMagicView magic : report.getMagics()) {
            scrollView.addMagic(magic);
        }

        headerTipView = (TextView) findViewById(R.id.header_tip_view);
        mChapterAnswerCard =  (ChapterAnswerCard) findViewById(R.id.chapter_answer_card);
        answerCardDelegate.delegate(mChapterAnswerCard);
        errorQuestionAnalysis = (TextView)findViewById(R.id.error_question_analysis);
        errorQuestionAnalysis.setOnClickListener(this);
        findViewById(R.id.all_question_analysis).setOnClickListener(this);
    }
    
    /**
     * Appends to mChapter and answerItemDatas without clearing them; chapters keep their order,
     * and each chapter's question count tells the card how many consecutive items belong to it.
     */
    private void setAnswerCardData(List<QuestionChapter> chapterList) {
        for(QuestionChapter questionChapter : chapterList) {
        	Chapter chapter = new Chapter();
        	chapter.setName(questionChapter.getName());
        	chapter.setQuestionCount(questionChapter.getCount());
        	
			mChapter.add(chapter);
        }
        
        int size = mAnswerlist.size();
        for(int i=0; i<size; i++) {
        	Answer answer = mAnswerlist.get(i);
        	// The item carries its list position; e.g. the third answer becomes item 2, and
        	// tapping it opens solution index 2.
        	AnswerItem.AnswerItemSolutionData item = new AnswerItem.AnswerItemSolutionData(i);
        	item.setStatus(answer.getResult());
        	answerItemDatas.add(item);
        }
    }
    
    private void loadData() {
		Intent intent = getIntent();
		// Missing extras fall back to 0 for ints, 0f for difficulty and null for strings and the
		// answer list.
		mExercisesId = intent.getIntExtra("exercisesId", 0);
		questionTypeName = intent.getStringExtra("questionTypeName");

		submitTime = intent.getStringExtra("submitTime");
		int totalNum = intent.getIntExtra("totalNum", 0);
		int rightNum = intent.getIntExtra("rightNum", 0);
		int wrongNum = intent.getIntExtra("wrongNum", 0);
		float difficulty = intent.getFloatExtra("difficulty", 0f);
		mAnswerlist = intent.getParcelableArrayListExtra("answer");

		// Without an answer list nothing is rendered and the error button keeps the state set by
		// the layout.
		if (mAnswerlist != null) {
			mReportData = new ExercisesReport(totalNum, rightNum, wrongNum,
					difficulty, submitTime, mAnswerlist, chapterList, 0, "");
			
			// Chapters come from the application object, not from the chapterList field.
			showData(mApplication.getQuestionChapter());
			// With wrongNum 0 there are no wrong questions to review, so the error analysis button
			// is disabled.
			errorQuestionAnalysis.setEnabled(wrongNum>0);
		}
    }

    private void showData(List<QuestionChapter> chapterList) {
    	setAnswerCardData(chapterList);
        render(mReportData);
    }

    private void render(ExercisesReport data) {
        String typeText = getString(R.string.exercises_question_type, questionTypeName);
        String timeText = getString(R.string.exercises_commit_time, submitTime);
        headerTipView.setText(typeText + "\n" + timeText);
        report.render(data);
        // Must run after setAnswerCardData, because the chapter count is read from the mChapter
        // list it fills.
        mChapterAnswerCard.render(delegate.getChapterCount(),NUM_COLUMNS);
        // Posted so that it runs after layout, when headerTipView has a measured height; scrolling
        // by that height moves the header out of view, and when the header is not visible the
        // scroll view is only notified.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                if (headerTipView.getVisibility() == View.VISIBLE) {
                    scrollView.scrollTo(0, headerTipView.getHeight());
                }else {
                    scrollView.notifyScrollChanged();
                }
            }
        });
    }

    /**
     * Default data source for the answer card, reading the activity's chapter and answer item
     * lists by index.
     */
    public class AnswerCardDelegate {

        public AnswerCardDelegate() {
        }

        /**
         * Installs this instance as the given activity's delegate.
         */
        public void delegate(OldExamReportActivity activity) {
            activity.setDelegate(this);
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

        public AnswerItem.AnswerItemData getAnswerItemData(int index) {
            return answerItemDatas.get(index);
        }

        public void onQuestionClicked(int questionIndex) {
            lookSolution(questionIndex);
        }

        /**
         * Taps on a chapter title do nothing.
         */
        public void onChapterTitleClicked(int chapterIndex) {
        }

        public ArrayList<Chapter> getChapters() {
            return mChapter;
        }
    }

    public void setDelegate(AnswerCardDelegate delegate) {
        this.delegate = delegate;
    }

    private void lookSolution(int questionIndex) {
        Intent intent = new Intent(this, SolutionActivity.class);
        intent.putExtra("questionTypeName",questionTypeName);
        intent.putExtra("questionIndex",questionIndex);
        intent.putExtra("exercisesId",mExercisesId);
        intent.putExtra("showChapterTitle",true);
        startActivity(intent);
	}

    private void lookErrorQuestongSolution() {
        Intent intent = new Intent(this, ErrorQuestionSolutionActivity.class);
        intent.putExtra("questionTypeName",questionTypeName);
        intent.putExtra("exercisesId",mExercisesId);
        intent.putExtra("showChapterTitle",true);
        startActivity(intent);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.error_question_analysis:
			lookErrorQuestongSolution();
			break;

		case R.id.all_question_analysis:
			// The full analysis starts at question 0, the first item.
			lookSolution(0);
			break;

		default:
			break;
		}
	}
}
