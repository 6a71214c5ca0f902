/*
 * Shows the report for a finished exam: score, rank, accuracy, a difficulty rating, an answer card
 * and a tree of per-question-type statistics. loadData reads the figures from the intent extras
 * filled in by the list screen, then builds the card's chapters and per-question statuses. After
 * that it requests the root detail rows. The child rows of each root row are fetched one request
 * at a time, chained through callbacks; when the last one arrives the tree is built and the
 * progress dialog closes. ChapterAnswerCard pulls its data through answerCardDelegate, which
 * forwards every call to the replaceable AnswerCardDelegate reading mChapter and answerItemDatas.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.answercard.Chapter;
import com.garsarel.shangzheng.answercard.ChapterAnswerCard;
import com.garsarel.shangzheng.bean.Chapters;
import com.garsarel.shangzheng.bean.ExaminationChildDetai;
import com.garsarel.shangzheng.bean.ExaminationDetai;
import com.garsarel.shangzheng.bean.ExaminationReport;
import com.garsarel.shangzheng.bean.ExerciseChildReportRow;
import com.garsarel.shangzheng.bean.ExerciseReportRow;
import com.garsarel.shangzheng.data.Answer;
import com.garsarel.shangzheng.data.ExercisesReport;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.treeview.holder.IconTreeItemHolder;
import com.garsarel.shangzheng.treeview.model.TreeNode;
import com.garsarel.shangzheng.treeview.view.AndroidTreeView;
import com.garsarel.shangzheng.view.MagicScrollView;

import java.util.ArrayList;

public class ExaminationReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of question cells per row on the answer card.
     */
    private static final int NUM_COLUMNS = 5;
    private TextView mFraction;
    private TextView mRank;
    private TextView mDetails;
    private TextView mAccuracy;
    private RatingBar ratingbar;
    private TextView avgScore;
    private MagicScrollView scrollView;
    private TextView headerTipView;
    private RelativeLayout container;
    private AndroidTreeView mTreeView;

    private String questionTypeName;
    private String submitTime;

    /**
     * One entry per answered question, indexed in the same order as mAnswerlist.
     */
    private ArrayList<AnswerItem.AnswerItemSolutionData> answerItemDatas = new ArrayList<AnswerItem.AnswerItemSolutionData>();
    private ChapterAnswerCard mChapterAnswerCard;
    private ArrayList<Chapter> mChapter = new ArrayList<Chapter>();
    private ExercisesReport mReportData;
    private TextView errorQuestionAnalysis;
    private int mExercisesId;
    private ArrayList<Answer> mAnswerlist;
    private ArrayList<ExerciseReportRow> mList;

    private static final String TAG = ExaminationReportActivity.class.getSimpleName();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_examination_report);
        initView();
        // Must come after initView, because loadData writes into the views found there.
        loadData();
    }

    private void initView() {
        scrollView = (MagicScrollView) findViewById(R.id.magic_scroll_view);
        container = (RelativeLayout) findViewById(R.id.container);
        ratingbar = (RatingBar) findViewById(R.id.exercises_report_ratingbar);
        mFraction = (TextView) findViewById(R.id.text_fraction);
        headerTipView = (TextView) findViewById(R.id.header_tip_view);
        mRank = (TextView) findViewById(R.id.rank);
        mAccuracy = (TextView) findViewById(R.id.accuracy);
        avgScore = (TextView) findViewById(R.id.avg_score);
        mDetails = (TextView) findViewById(R.id.details);
        mChapterAnswerCard = (ChapterAnswerCard) findViewById(R.id.chapter_answer_card);
        answerCardDelegate.delegate(mChapterAnswerCard);
        errorQuestionAnalysis = (TextView) findViewById(R.id.error_question_analysis);
        errorQuestionAnalysis.setOnClickListener(this);
        findViewById(R.id.all_question_analysis).setOnClickListener(this);

    }

    /**
     * Fills both lists the delegate serves; each call appends, so calling it twice would duplicate
     * chapters and items.
     */
    private void setAnswerCardData(ArrayList<Chapters> chapterList) {
        for (Chapters questionChapter : chapterList) {
            Chapter chapter = new Chapter();
            chapter.setName(questionChapter.c_name);
            chapter.setQuestionCount(questionChapter.c_count);
            mChapter.add(chapter);
        }
        int size = mAnswerlist.size();
        for (int i = 0; i < size; i++) {
            Answer answer = mAnswerlist.get(i);
            // The item's index is the question's position, which is also the questionIndex later
            // passed to lookSolution.
            AnswerItem.AnswerItemSolutionData item = new AnswerItem.AnswerItemSolutionData(i);
            item.setStatus(answer.getResult());
            answerItemDatas.add(item);
        }
    }

    private void loadData() {
        Intent extras = getIntent();
        mExercisesId = extras.getIntExtra("exercisesId", 0);
        questionTypeName = extras.getStringExtra("questionTypeName");
        submitTime = extras.getStringExtra("submitTime");
        // 获取习题难度等级
        float difficulty = extras.getFloatExtra("difficulty", 0);
        // The rating is difficulty divided by 20, so a difficulty of 60 shows 3 stars.
        ratingbar.setRating(difficulty / 20);
        mAnswerlist = extras.getParcelableArrayListExtra("answer");
        // 获取分数
        float score = extras.getFloatExtra("score", 0);
        // Rounds to two decimals: 87.456 gives 8745.6 + 0.5 = 8746.1, cut to 8746, shown as 87.46.
        int score1 = (int) (float) (score * 100f + 0.5);
        score = score1 / 100f;
        mFraction.setText(new StringBuilder().append(score).toString());

        // 排名
        int rank = extras.getIntExtra("rank", 0);
        int total_exercise_times = extras.getIntExtra("total_exercise_times", 0);
        mRank.setText(new StringBuilder().append(rank).append("/").append(total_exercise_times).toString());
        // Defaults to 1 so that a missing extra does not divide by zero below.
        int total_num = extras.getIntExtra("total_num", 1);
        int right_num = extras.getIntExtra("right_num", 0);
        // Truncates: 7 right out of 10 gives 70, and 2 out of 3 gives 66.
        int accuracy = (int) ((float) right_num / (float) total_num * 100);
        mAccuracy.setText(new StringBuilder().append(accuracy).append("%").toString());
        float avg_score = extras.getFloatExtra("avg_score", 0);
        // Same two-decimal rounding as the score above.
        int avgscore = (int) (float) (avg_score * 100f + 0.5);
        avg_score = avgscore / 100f;
        avgScore.setText(new StringBuilder().append(avg_score).toString());
        ExaminationReport info = (ExaminationReport) extras.getSerializableExtra("examinationReport");
        // The unanswered count is derived: total 10, right 7 and wrong 2 gives 1 unanswered.
        mDetails.setText(new StringBuilder().append("共").append(total_num).append("道题，答对").append(right_num).append("道，答错")
                .append(info.wrong_num).append("道，未答").append(total_num - right_num - info.wrong_num).append("道").toString());
        // With no answer list, only the header figures are shown; the card, the tree and the
        // network request are skipped.
        if (mAnswerlist != null) {
            showData(info.chapters);
            showProgressDialog(getResources().getString(R.string.progress_loading));
            mNetwork.getExaminationRootDetail(mExercisesId, new responseListener(), new errorListener());
        }

    }

    private void showData(ArrayList<Chapters> chapterList) {
        setAnswerCardData(chapterList);
        render(mReportData);
    }

    private void render(ExercisesReport data) {
        // Both strings are format resources filled with the name and submit time read in loadData.
        String tipTitle = getString(R.string.exercises_question_type, questionTypeName);
        String commitTime = getString(R.string.exercises_commit_time, submitTime);
        headerTipView.setText(new StringBuilder().append(tipTitle).append("\n").append(commitTime).toString());
        mChapterAnswerCard.render(delegate.getChapterCount(), NUM_COLUMNS);
        // Posted so it runs after layout, when the header's height is known; the view then scrolls
        // just past the header.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                if (headerTipView.getVisibility() == View.VISIBLE) {
                    scrollView.scrollTo(0, headerTipView.getHeight());
                } else {
                    scrollView.notifyScrollChanged();
                }
            }
        });
    }

    /**
     * The card's data source; it can be replaced through setDelegate because answerCardDelegate
     * reads this field on every call.
     */
    private AnswerCardDelegate delegate = new AnswerCardDelegate();

    public class AnswerCardDelegate {

        public void delegate(ExaminationReportActivity activity) {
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
            // Out-of-range indexes are clamped to the last item: with 12 items, index 15 returns
            // item 11.
            if (index >= answerItemDatas.size()) {
                index = answerItemDatas.size() - 1;
            }
            return answerItemDatas.get(index);
        }

        public void onQuestionClicked(int questionIndex) {
            lookSolution(questionIndex);
        }

        public void onChapterTitleClicked(int chapterIndex) {

        }

        public ArrayList<Chapter> getChapters() {
            return mChapter;
        }
    }

    public void setDelegate(AnswerCardDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Adapts ChapterAnswerCard's callbacks onto the current delegate field; it is attached to the
     * card in initView.
     */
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
            // Chapter titles are always shown on this card.
            return true;
        }

        @Override
        public void onChapterTitleClicked(int chapterIndex) {
            delegate.onChapterTitleClicked(chapterIndex);
        }

    };

    /**
     * Opens the solution screen at the given position in the answer list.
     */
    private void lookSolution(int questionIndex) {
        Intent intent = new Intent(ExaminationReportActivity.this, ExaminationSolutionActivity.class);
        intent.putExtra("questionTypeName", questionTypeName);
        intent.putExtra("questionIndex", questionIndex);
        intent.putExtra("exercisesId", mExercisesId);
        intent.putExtra("showChapterTitle", true);
        startActivity(intent);
    }

    private void lookErrorQuestongSolution() {
        Intent intent = new Intent(ExaminationReportActivity.this, ErrorExaminationSolutionActivity.class);
        intent.putExtra("questionTypeName", questionTypeName);
        intent.putExtra("exercisesId", mExercisesId);
        intent.putExtra("showChapterTitle", true);
        startActivity(intent);
    }

    /**
     * Root rows with their child rows attached, appended in the order their child requests finish.
     */
    private ArrayList<ExerciseReportRow> mExerciseReportRowList = new ArrayList<ExerciseReportRow>();

    private class responseListener implements Network.responseExaminationReportListener {

        @Override
        public void onResponse(ExaminationDetai data) {

            // The root rows are kept in mList and used as a queue: the first one is fetched now,
            // and each child response starts the next.
            mList = data.data;
            setExaminationChildDetail(mList.get(0));

        }

    }

    private void setExaminationChildDetail(ExerciseReportRow info) {
        // Each request gets its own listener holding the row its children belong to.
        mNetwork.getExaminationChildDetail(info.question_type_id, mExercisesId, new responseChildListener(info),
                new errorListener());
    }

    private class responseChildListener implements Network.responseExaminationChileReportListener {

        private ExerciseReportRow mExerciseReportRow;

        public responseChildListener(ExerciseReportRow info) {
            mExerciseReportRow = info;
        }

        @Override
        public void onResponse(ExaminationChildDetai data) {
            ArrayList<ExerciseChildReportRow> list = data.data;
            ArrayList<ExerciseChildReportRow> rowList = new ArrayList<ExerciseChildReportRow>();
            for (int i = 0; i < list.size(); i++) {
                ExerciseChildReportRow info = list.get(i);
                rowList.add(info);
            }
            // The copied child list is attached to the parent row, which is then moved from the
            // pending queue to the finished list.
            mExerciseReportRow.exerciseReportRow = rowList;
            mExerciseReportRowList.add(mExerciseReportRow);
            // Removing the finished row makes the next get(0) return the next pending row; when
            // the queue is empty, the tree is built.
            mList.remove(mExerciseReportRow);
            if (mList.size() > 0) {
                setExaminationChildDetail(mList.get(0));
            } else {
                setTreeView();
            }
        }
    }

    /**
     * Builds a two-level tree: one node per question type with one child node per sub-type, each
     * carrying its totals, right count, correct rate and duration.
     */
    private void setTreeView() {
        TreeNode root = TreeNode.root();

        for (ExerciseReportRow question : mExerciseReportRowList) {
            TreeNode questionType = new TreeNode(new IconTreeItemHolder.IconTreeItem(question.question_type_name,
                    question.question_type_id, 3, question.num_total,
                    question.num_right, question.correct_rate, question.sum_duration));
            root.addChild(questionType);
            ArrayList<ExerciseChildReportRow> list = question.exerciseReportRow;
            for (ExerciseChildReportRow exerciseReportRow : list) {

                TreeNode childQuestionType = new TreeNode(new IconTreeItemHolder.IconTreeItem(exerciseReportRow.question_type_name,
                        exerciseReportRow.question_type_id, 3,
                        exerciseReportRow.num_total, exerciseReportRow.num_right, exerciseReportRow.correct_rate,
                        exerciseReportRow.sum_duration));
                questionType.addChild(childQuestionType);
            }
        }
        mTreeView = new AndroidTreeView(this, root);
        mTreeView.setDefaultAnimation(true);
        mTreeView.setDefaultViewHolder(IconTreeItemHolder.class);
        container.addView(mTreeView.getView());
        // Closes the dialog opened in loadData before the detail requests began.
        closeProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.error_question_analysis:
            lookErrorQuestongSolution();
            break;
        case R.id.all_question_analysis:
            // "All question analysis" opens the solutions starting at the first question.
            lookSolution(0);
            break;
        }
    }
}
