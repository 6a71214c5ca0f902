/*
 * Runs a timed exam screen: it loads either a new exam or a saved exercise, builds one pager page
 * per chapter tip and per question plus a final answer card, and counts the clock down once a
 * second. The question list, the answer items and the chapter list are filled by the network
 * listeners and kept index-aligned, so question i, answer item i and its page match. setViewPager
 * must run on loaded data before the timer and page handling work, since ANSWER_CARD_INDEX and
 * mFragments come from it. Reaching zero time or committing fetches a report and opens the report
 * screen. Leaving through the exit dialog saves the remaining time instead.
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
import android.widget.Toast;

import com.garsarel.shangzheng.answercard.AnswerCardPager;
import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.answercard.Chapter;
import com.garsarel.shangzheng.bean.AnswerResult;
import com.garsarel.shangzheng.bean.Chapters;
import com.garsarel.shangzheng.bean.ExaminationReport;
import com.garsarel.shangzheng.data.Answer;
import com.garsarel.shangzheng.data.CommitQuestionData;
import com.garsarel.shangzheng.data.ExercisesHistoryQuestionList;
import com.garsarel.shangzheng.data.ExercisesHistoryQuestionSelectAnswer;
import com.garsarel.shangzheng.data.Question;
import com.garsarel.shangzheng.data.QuestionChapter;
import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.fragment.ExamQuestionTip;
import com.garsarel.shangzheng.fragment.ExaminationQuestionPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.CustomDialog;
import com.garsarel.shangzheng.view.QuestionBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExaminationActivtiy extends BaseActivity {

    /**
     * Pages in pager order: for each chapter its tip page, then that chapter's question pages,
     * then the answer card last. setCurrentQuestion indexes this list by pager position.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragAdapter adapter;

    /**
     * Pager positions of the shown page and the one before it. The answer card and the back button
     * return to the earlier one.
     */
    private int mCurrentQuestionPager = 0;
    private int mPreQuestionPager = 0;
    /**
     * Comes from the intent when a saved exercise is resumed, or from the exam response otherwise.
     * It is sent with every single answer, report request and time save.
     */
    private int mExercisesId;
    private Question mCurrentQuestion;
    /**
     * Questions in exam order. Each chapter covers the next getCount() questions of this list.
     */
    private ArrayList<Question> mQuestionList = new ArrayList<Question>();
    private ArrayList<QuestionChapter> mQuestionChapter = new ArrayList<QuestionChapter>();
    private int questionTotalNumber = 0;
    /**
     * Set once a load response arrives, so onResume does not start the clock before any pages
     * exist.
     */
    private boolean isPrepared = false;
    private int examId = 0;
    private String questionTypeName;
    /**
     * One entry per built question page, made in question order, so entry i tracks the status of
     * question i.
     */
    private ArrayList<AnswerItem.AnswerItemQuestionData> answerItemData = new ArrayList<AnswerItem.AnswerItemQuestionData>();

    private QuestionBar mQuestionBar;
    private ViewPager mViewPager;
    private ArrayList<Chapter> mChapter = new ArrayList<Chapter>();
    /**
     * Stays 0 until setViewPager runs. The back handlers read 0 as "no pages yet" and go straight
     * to the exit dialog.
     */
    private int ANSWER_CARD_INDEX;
    private AnswerCardPager mAnswerCardPager = new AnswerCardPager();
    /**
     * Links the answer card page to this activity's data, navigation and commit handling.
     */
    private AnswerCardPager.AnswerCardFragmentDelegate answerCardDelegate = new AnswerCardPager.AnswerCardFragmentDelegate() {

        @Override
        public AnswerItem.AnswerItemData getAnswerItemData(int index) {
            // Indexes past the end get the last item. The list must not be empty, or the lookup
            // uses index -1.
            if (index >= answerItemData.size()) {
                index = answerItemData.size() - 1;
            }
            return answerItemData.get(index);
        }

        @Override
        public void onQuestionClicked(int index) {
            setCurrentQuestionPager(getQuestionIndex(index));
        }

        @Override
        public void onChapterTitleClicked(int pos) {
            setCurrentQuestionPager(getChapterIndex(pos));
        }

        @Override
        public ArrayList<Chapter> getChapters() {
            return mChapter;
        }

        @Override
		public void onCommitButtonClicked() {
        	// Zero unanswered questions commits at once. Otherwise the user must confirm first.
        	if (getQuestionAnswerable() == 0) {
        		onCommit();
        	}
        	else {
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

    /**
     * Adds the question counts of earlier chapters plus one tip page for each of them. With
     * chapters of 5 and 3 questions, position 1 gives 5 + 1 = 6: the tip at 0, questions at 1 to
     * 5, the second tip at 6.
     */
    private int getChapterIndex(int position) {
        int index = 0;
        for (int i = 0; i < position; i++) {
            index += mChapter.get(i).getQuestionCount();
        }
        return index + position;
    }

    // Converts a question index into a pager index, counting the chapter tip pages before it.
    private int getQuestionIndex(int index) {
        if (index < answerItemData.size()) {
            int questionIndex = answerItemData.get(index).getQuestionIndex();
            int chapterIndex = 1;
            int cnt = 0;
            for (QuestionChapter questionChapter : mQuestionChapter) {
                cnt += questionChapter.getCount();
                if (questionIndex < cnt) {
                    break;
                }
                chapterIndex++;
            }
            // Example: with chapters of 5 and 3 questions, question 2 stops in the first chapter
            // (2 < 5), giving 2 + 1 = 3, which comes after the tip page and questions 0 and 1.
            return questionIndex + chapterIndex;
        }
        // Indexes past the answer items lead to the answer card.
        return ANSWER_CARD_INDEX;
    }

    private boolean timePause = false;
    private static final Long REFRESH_DELAY = 1000L;
    /**
     * 7200 seconds, two hours. It is both the clock's starting value and the base for the elapsed
     * minutes sent by onCommit.
     */
    private static final int countTime = 60 * 60 * 2;
    private int currentShowTime = countTime;
    /**
     * Clock value when timing of the current question began. onPageSelected and
     * onCommitSingleQuestion reset it.
     */
    private int preCommitTime = 0;
    private final Handler mHandler = new Handler();
    /**
     * Each run takes one second off and posts itself again. From 3 it shows 2, then 1, and the run
     * that sees 1 commits, so the commit happens before 0 is ever shown.
     */
    private final Runnable mTimeRefresher = new Runnable() {

        @Override
        public void run() {
            if (currentShowTime <= 1) {
                mHandler.removeCallbacks(mTimeRefresher);
                Toast.makeText(mContext, "时间到，答题结束", Toast.LENGTH_LONG).show();
                onCommit();
            } else {
                refreshTime();
                mHandler.postDelayed(mTimeRefresher, REFRESH_DELAY);
            }
        }
    };

    private void refreshTime() {
        currentShowTime--;
        mQuestionBar.renderTime(currentShowTime);
    }

    /**
     * Unlike pauseTimer, this leaves the time display on the bar as it is.
     */
    public void stop() {
        mHandler.removeCallbacks(mTimeRefresher);
    }

    public void pauseTimer() {
        mHandler.removeCallbacks(mTimeRefresher);
        mQuestionBar.toggleTime(false);
    }

    public void resumeTimer() {
        mQuestionBar.toggleTime(true);
        // Posting at once runs a tick right away, so each resume takes one second off the clock.
        // A tick already posted is taken off first, so a second resume starts no second chain.
        mHandler.removeCallbacks(mTimeRefresher);
        mHandler.post(mTimeRefresher);
    }

    /**
     * Counts answer items still marked not answered. The commit check and the pause message use
     * this count as the number left to do.
     */
    private int getQuestionAnswerable() {
        int cnt = 0;
        for (int i = 0; i < answerItemData.size(); i++) {
            if (answerItemData.get(i).getAnswerStatus() == AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED) {
                cnt++;
            }
        }

        return cnt;

    }

    private void showPauseDialog() {
        // The message gets the question total and the unanswered count. The dialog cannot be
        // cancelled, so only its button closes it and restarts the clock.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.questiom_pause_message, mQuestionList.size(), getQuestionAnswerable()));
        builder.setTitle(R.string.questiom_pause);
        builder.setPositiveButton(R.string.questiom_resume, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                timePause = false;
                resumeTimer();
            }
        });

        CustomDialog dialog = builder.create();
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
        // The bar and card delegates and the pager view are set up before loadData, because the
        // responses render into them.
        answerCardDelegate.delegate(mAnswerCardPager);
        initView();
        initViewPager();
        loadData();
    }

    private void loadData() {
    	showProgressDialog(getResources().getString(R.string.progress_loading));
        Intent intent = getIntent();
        questionTypeName = intent.getStringExtra("questionTypeName");
        examId = intent.getIntExtra("examId", 0);
        mExercisesId = intent.getIntExtra("mExercisesId", 0);
        // A non-zero exercise id from the intent resumes saved work with its answers. Otherwise a
        // fresh exam is fetched by examId, and both extras default to 0.
        if (mExercisesId != 0) {
            mNetwork.getExercisesHistoryQuestionList(mExercisesId, new exercisesHistoryQuestionListListener(),
                    new errorListener());
        } else {
            mNetwork.getExam(examId, new responseListener(), new errorListener());
        }

    }

    /**
     * For each saved answer, every question with the same id gets the letters turned into option
     * indexes. It is marked answered only if at least one option ends up selected.
     */
    private void updateQuestionAnswer(ArrayList<ExercisesHistoryQuestionSelectAnswer> answerList) {
        for (ExercisesHistoryQuestionSelectAnswer answer : answerList) {
            for (int i = 0; i < mQuestionList.size(); i++) {
                Question question = mQuestionList.get(i);
                if (question.getId() == answer.getQuestionId()) {
                    changeAnswer2Index(question, answer.getQuestionAnswer());
                    if (question.getOptionSelect().size() > 0) {
                        setAnswerStatus(i, AnswerItem.AnswerItemQuestionData.STATUS_ANSWERED);
                    } else {
                        setAnswerStatus(i, AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED);
                    }
                }
            }
        }
    }

    // Option letters 'A', 'B', ... become option indexes 0, 1, ...
    private void changeAnswer2Index(Question question, String answer) {
        char[] selectAnswerCharArray = answer.toCharArray();
        for (int i = 0; i < selectAnswerCharArray.length; i++) {
            // Each character is offset from 'A', so "AC" adds 0 and 2. No check limits the
            // characters, so any other letter gives an index outside that range.
            question.addOptionSelect(selectAnswerCharArray[i] - 65);
        }
    }

    /**
     * Returns 0 when no question has the id, so the resume then falls back to the first question.
     */
    private int getHistroyQuestionIndex(int questionId) {
        for (int i = 0; i < mQuestionList.size(); i++) {
            Question question = mQuestionList.get(i);
            if (question.getId() == questionId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the user pause dialog is up the clock stays stopped. Before data arrives, there is
        // nothing to time.
        if (!timePause && isPrepared) {
            resumeTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the clock while the screen is hidden. When the user paused it, the clock is
        // already stopped and onResume will not restart it.
        if (!timePause) {
            stop();
        }
    }

    private void initView() {
        mQuestionBar = (QuestionBar) findViewById(R.id.question_bar);
        questionBarDelegate.delegate(mQuestionBar);
    }

    /**
     * Takes a question index, not a pager position, and skips over the tip pages through
     * getQuestionIndex.
     */
    public void setNextQuestionPager(int nextQuestionIndex) {
        setCurrentQuestionPager(getQuestionIndex(nextQuestionIndex));
    }

    public void setCurrentQuestionPager(int i) {
        mViewPager.setCurrentItem(i);
    }

    public int getQuestionTotalNumber() {
        return questionTotalNumber;
    }

    public void setAnswerStatus(int i, int status) {
        // Indexes outside the answer items are ignored.
        if (i >= 0 && i < answerItemData.size()) {
            answerItemData.get(i).setAnswerStatus(status);
        }
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.question_viewpager);

    }

    private QuestionMaterials getMaterial(List<QuestionMaterials> materialList, int id) {
        // A null list or no matching id yields null, and the question page is built with no
        // material.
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
        // Builds all pages in one pass over the chapters and must run once per load. The list
        // fields it appends to, mFragments, mChapter and answerItemData, are the ones the
        // listeners clear before calling it.
        questionTotalNumber = mQuestionList.size();
        int questionIndexStart = 0;
        int questionIndexEnd = 0;
        for (QuestionChapter questionChapter : mQuestionChapter) {
            ExamQuestionTip tip = new ExamQuestionTip(questionChapter.getName(), questionChapter.getTip());
            mFragments.add(tip);

            Chapter chapter = new Chapter();
            chapter.setName(questionChapter.getName());
            chapter.setQuestionCount(questionChapter.getCount());
            mChapter.add(chapter);

            // questionIndexStart..questionIndexEnd is this chapter's slice of mQuestionList. With
            // counts 5 and 3, the slices are 0..5 and 5..8.
            questionIndexEnd += questionChapter.getCount();
            for (int index = questionIndexStart; index < questionIndexEnd; index++) {
                // A chapter claiming more questions than remain gets only the pages that exist,
                // and no answer items for the rest.
                if (index < mQuestionList.size()) {
                    Question question = mQuestionList.get(index);
                    QuestionMaterials material = getMaterial(materialList, question.getMaterialId());
                    // The page shows index + 1 as its number, so numbering runs on across chapters
                    // from 1.
                    ExaminationQuestionPager mQuestionPager = new ExaminationQuestionPager(questionTypeName,
                            index + 1, question, material);
                    mFragments.add(mQuestionPager);

                    AnswerItem.AnswerItemQuestionData answerItem = new AnswerItem.AnswerItemQuestionData(index);
                    answerItem.setAnswerStatus(AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED);
                    answerItemData.add(answerItem);
                }

            }
            questionIndexStart = questionIndexEnd;
        }

        mFragments.add(mAnswerCardPager);
        // With 8 questions in 2 chapters the card sits at 8 + 2 = 10, after tips 0 and 6 and
        // question pages 1–5 and 7–9. This matches its place in mFragments when the chapter counts
        // add up to the question total.
        ANSWER_CARD_INDEX =  questionTotalNumber + mChapter.size();
        adapter = new FragAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        // Keeps up to five pages on each side of the shown one alive instead of rebuilding them on
        // every swipe.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setOnPageChangeListener(pageChangeListener);
        // The pager opens on a tip page, which has no question to favorite. onPageSelected turns
        // collecting back on for question pages.
        setCollectEnable(false);
        resumeTimer();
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
            // Positions below getCount() map to themselves under the modulo.
            return fragments.get(position % fragments.size());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private class exercisesHistoryQuestionListListener implements
            Network.responseExercisesHistoryQuestionListListener {

        @Override
        public void onResponse(ExercisesHistoryQuestionList questionList) {
        	closeProgressDialog();
            // The saved remaining time becomes the clock, and saveExercises stores the same
            // quantity. Setting preCommitTime too makes the first answer's time count from here.
            currentShowTime = questionList.getTotalTime();
            preCommitTime = currentShowTime;
            // Lists are emptied before refilling so a repeated response does not add a second copy
            // of the questions.
            answerItemData.clear();
            mChapter.clear();
            mQuestionList.clear();
            mQuestionList.addAll(questionList.getQuestionList());
            mQuestionChapter.clear();
            mQuestionChapter.addAll(questionList.getChapterList());
            // Shared with other screens through the application object.
            mApplication.setQuestionChapter(mQuestionChapter);
            isPrepared = true;
            // With no questions no pages are built and the clock never starts. isPrepared is still
            // set, so a later onResume calls resumeTimer.
            if (mQuestionList.size() > 0) {
                setViewPager(questionList.getMaterialList());
                updateQuestionAnswer(questionList.getSelectAnswerList());
                // Jumps to the page of the last question worked on, turning its question index
                // into a pager position that counts tip pages.
                int questionIndex = getHistroyQuestionIndex(questionList.getLastQuestionId());
                int index = getQuestionIndex(questionIndex);
                mViewPager.setCurrentItem(index);
                mCurrentQuestion = mQuestionList.get(questionIndex);
                mCurrentQuestionPager = index;
                mPreQuestionPager = mCurrentQuestionPager;
            }
        }

    }

    /**
     * This listener is shared by every request here. A failed load, commit or save shows the save
     * error and finishes the activity; a failed favorite or single answer only shows it, so the
     * exam goes on.
     */
    private class errorListener implements Network.responseErrorListener {

        private boolean finish = true;

        errorListener() {
        }

        errorListener(boolean finish) {
            this.finish = finish;
        }

        @Override
        public void onResponseError(int errorCode, String errorMessage) {
            closeProgressDialog();
            showToast(getResources().getString(R.string.exercises_save_err));
            if (finish) {
                finish();
            }
        }
    }

    private class responseListener implements Network.responseExamListener {

        @Override
        public void onResponse(int exercisesId, List<QuestionMaterials> materialList, List<Question> questionList,
                List<QuestionChapter> chapterList) {
        	closeProgressDialog();
            // The server assigns the exercise id for this sitting. All later submits, the report
            // and the save use it.
            mExercisesId = exercisesId;
            answerItemData.clear();
            mChapter.clear();
            mQuestionList.clear();
            mQuestionList.addAll(questionList);
            mQuestionChapter.clear();
            mQuestionChapter.addAll(chapterList);
            mApplication.setQuestionChapter(mQuestionChapter);
            isPrepared = true;
            if (mQuestionList.size() > 0) {
                setViewPager(materialList);
                // Position 0 is the first chapter's tip page. mCurrentQuestion is set to question
                // 0 directly.
                mViewPager.setCurrentItem(0);
                mCurrentQuestion = mQuestionList.get(0);
                mCurrentQuestionPager = 0;
                mPreQuestionPager = mCurrentQuestionPager;

            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Changing page restarts the per-question timing and keeps the old position for the
            // answer card's way back.
            preCommitTime = currentShowTime;
            mPreQuestionPager = mCurrentQuestionPager;
            mCurrentQuestionPager = position;
            setCurrentQuestion();
            // Tip pages and the answer card have no question, so the favorite button is turned off
            // there.
            if (mCurrentQuestion == null) {
                setCollectEnable(false);
            } else {
                setCollectEnable(true);
                updateCollectStatus();
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private QuestionBar.QuestionBarDelegate questionBarDelegate = new QuestionBar.QuestionBarDelegate() {
        @Override
        public void onAnswerCardClick() {
            // The answer card button toggles between the card and the page shown before it.
            if (mCurrentQuestionPager == ANSWER_CARD_INDEX) {
                setCurrentQuestionPager(mPreQuestionPager);
            } else {
                setCurrentQuestionPager(ANSWER_CARD_INDEX);
            }
        }

        @Override
        public void onBackClick() {
            // ANSWER_CARD_INDEX of 0 means no pages were built, so there is no card to leave.
            if (ANSWER_CARD_INDEX != 0) {
                if (mCurrentQuestionPager == ANSWER_CARD_INDEX) {
                    setCurrentQuestionPager(mPreQuestionPager);
                } else {
                    onBackPressed();
                }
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
            pauseTimer();
            showPauseDialog();
            // The flag keeps onPause and onResume from touching the clock until the pause dialog's
            // button clears it.
            timePause = true;
        }
    };

    private int getQuestionFavorStatus() {
        // No current question counts as not favored.
        return mCurrentQuestion != null ? mCurrentQuestion.getFavor() : 0;
    }

    private void setQuestionFavorStatus(int favor) {
        if (mCurrentQuestion != null) {
            mCurrentQuestion.setFavor(favor);
        }
    }

    private void setCurrentQuestion() {

        // Only question pages map to a question, found by the index the page reports.
        Fragment fragment = mFragments.get(mCurrentQuestionPager);
        if (fragment instanceof ExaminationQuestionPager) {
            mCurrentQuestion = mQuestionList.get(((ExaminationQuestionPager) fragment).getIndex());
        } else {
            mCurrentQuestion = null;
        }
    }

    private void updateCollectStatus() {
        int favor = getQuestionFavorStatus();
        if (favor == 0) {
            mQuestionBar.renderCollectClick(false);
        } else {
            mQuestionBar.renderCollectClick(true);
        }

    }

    private int getQuesionId() {
        return (mCurrentQuestion != null) ? mCurrentQuestion.getId() : 0;
    }

    private void favoriteQuestion() {
        JSONObject json = new JSONObject();
        try {
            json.put("q_id", getQuesionId());
            // Flag 1 asks to add the favorite when the question is not favored, and 0 asks to
            // remove it.
            if (getQuestionFavorStatus() == 0) {
                json.put("flag", 1);
            } else {
                json.put("flag", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed favorite only shows a message and the exam goes on.
        mNetwork.postFavorite(json, new favoriteListener(), new errorListener(false));

    }

    private class favoriteListener implements Network.responseFavoriteListener {
        @Override
        public void onResponse() {
            // The local state flips only after the server replies. It reads mCurrentQuestion at
            // reply time.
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

    public void setCollectEnable(boolean enable) {
        mQuestionBar.renderCollectEnable(enable);
    }

    private void onCommitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.tip_exercises_commit);
        builder.setTitle(R.string.dialog_title);

        builder.setPositiveButton(R.string.dialog_confirm, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onCommit();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        // This confirmation, unlike the pause and exit dialogs, can be dismissed by back or by
        // touching outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void exitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.examination_exit_and_save);
        builder.setTitle(R.string.dialog_title);

        builder.setPositiveButton(R.string.dialog_confirm, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveExercises();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resumeTimer();
            }
        });
        CustomDialog dialog = builder.create();
        // Not cancellable, so one of the two buttons must be chosen. Cancel restarts the clock
        // that the stop() below halts.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        stop();
    }

    @Override
    public void onBackPressed() {
        // On the answer card, back returns to the earlier page instead of asking to leave.
        if (ANSWER_CARD_INDEX != 0) {
            if (mCurrentQuestionPager == ANSWER_CARD_INDEX) {
                setCurrentQuestionPager(mPreQuestionPager);
            } else {
                exitDialog();
            }
        } else {
            exitDialog();
        }
    }

    private String getQuestionAnswer(Question question) {
        String answer = "";
        ArrayList<Integer> option = question.getOptionSelect();
        for (Integer i : option) {
            // The inverse of changeAnswer2Index: selections [0, 2] give "AC", and no selection
            // gives an empty string.
            answer += String.valueOf((char) (i + 65));
        }
        return answer;
    }

    private int getQuestionResuit(ArrayList<Answer> list, int id) {
        // -1 marks a question the report did not return.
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
        // Stores, for every question, its id, the report's result and the selected options in the
        // application object for the report screen.
        for (Question question : mQuestionList) {
            CommitQuestionData data = new CommitQuestionData(question.getId(), getQuestionResuit(list, question.getId()),
                    question.getOptionSelect());
            commitQuestion.add(data);
        }
        mApplication.setCommitQuestion(commitQuestion);
    }

    private void onCommit() {
    	showProgressDialog(getResources().getString(R.string.progress_commit));
        // Sends whole minutes used, truncated. With 6600 seconds left, (7200 − 6600) / 60 = 10.
        mNetwork.getExaminationListReport(mExercisesId, (countTime - currentShowTime)/60, new examinationListReportListener(),
                new errorListener());
       
    }

    private class examinationListReportListener implements Network.responseExaminationListReportListener {

        @Override
        public void onResponse(ExaminationReport info) {
            // A null report starts nothing and the screen stays open.
            if (info != null) {
                ArrayList<AnswerResult> answerResult = info.answer_result;
                ArrayList<Answer> mAnswerlist = new ArrayList<Answer>();
                for (AnswerResult mAnswerResult : answerResult) {
                    mAnswerlist.add(new Answer(mAnswerResult.q_id, mAnswerResult.q_result, mAnswerResult.q_answer));
                }
                Intent intent = new Intent(ExaminationActivtiy.this, ExaminationReportActivity.class);
                intent.putExtra("exercisesId", mExercisesId);
                intent.putExtra("questionTypeName", info.title);
                intent.putExtra("total_num", info.total_num);
                intent.putExtra("right_num", info.right_num);
                intent.putExtra("submitTime", info.submit_time);
                intent.putExtra("difficulty", info.difficulty);
                intent.putExtra("score", info.score);
                intent.putExtra("avg_score", info.avg_score);
                intent.putExtra("rank", info.rank);
                intent.putExtra("total_exercise_times", info.total_exercise_times);
                intent.putParcelableArrayListExtra("answer", mAnswerlist);
                intent.putExtra("examinationReport", info);

                ArrayList<Chapters> chapters = info.chapters;
                ArrayList<QuestionChapter> chapter = new ArrayList<QuestionChapter>();
                for (Chapters data : chapters) {
                    QuestionChapter ch = new QuestionChapter(data.c_id, data.c_name, data.c_count);
                    chapter.add(ch);
                }
                // Report chapters replace the shared chapter list before the report screen starts.
                // This activity then closes, so back does not return to a finished exam.
                mApplication.setQuestionChapter(chapter);
                startActivity(intent);
                saveCommitQuestionData(mAnswerlist);
                finish();
            }
        }
    }

    public void onCommitSingleQuestion() {
        if (mCurrentQuestion != null) {
        	// Seconds since the last page change or submit. With preCommitTime 7000 and 6955 left,
        	// 45 is sent. Zero or less, from a submit within the same second, is sent as 1.
        	int deltaTime = preCommitTime - currentShowTime;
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
            // No response listener, so a success is not acted on. A failure only shows a message.
            mNetwork.postExercisesSingleAnswerSubmit(json, null, new errorListener(false));
        }
    }

    private void saveExercises() {
        JSONObject json = new JSONObject();
        try {
            json.put("e_id", mExercisesId);
            // Stores the remaining seconds, not the seconds used. A later resume loads it back as
            // the clock.
            json.put("e_time_total", currentShowTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog(getResources().getString(R.string.progress_save));
        mNetwork.postExercisesTotalTimeUpdate(json, new exercisesToatalTimeUpdateListener(), new errorListener());

    }

    private class exercisesToatalTimeUpdateListener implements Network.responseExercisesTotalTimeUpdateListener {
        @Override
        public void onResponse() {
        	// The activity closes only after the save succeeds. A failed save closes it through
        	// errorListener as well.
        	closeProgressDialog();
            finish();
        }
    }

}
