/*
 * Shows the user's mock exams in a list and sends each tap to the right screen for that exam's
 * status. Every time the screen resumes, it fetches the list for category 2 from the network. The
 * response either shows the empty-state view or fills the list, creating the adapter once and
 * reusing it after that. A tap on a not-started exam opens an instruction dialog, an unfinished
 * one resumes answering, and a finished one fetches its report. The report is then unpacked into
 * intent extras and application-wide chapter and answer data before the report screen opens.
 */
package com.garsarel.shangzheng;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsarel.shangzheng.adapter.ExaminationListAdapter;
import com.garsarel.shangzheng.bean.AnswerResult;
import com.garsarel.shangzheng.bean.Chapters;
import com.garsarel.shangzheng.bean.Examination;
import com.garsarel.shangzheng.bean.ExaminationList;
import com.garsarel.shangzheng.bean.ExaminationReport;
import com.garsarel.shangzheng.data.Answer;
import com.garsarel.shangzheng.data.CommitQuestionData;
import com.garsarel.shangzheng.data.QuestionChapter;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ExaminationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = ExaminationListActivity.class.getSimpleName();
    private ListView lvExamination;
    private List<Examination> mQuestionsuites;
    private ExaminationListAdapter mAdapter;

    /**
     * Sent as-is to getExaminationList on every load.
     */
    private int category = 2;// 试卷类别
    /**
     * Becomes true once the adapter has been created, so later loads update that adapter instead
     * of creating a new one.
     */
    private boolean isData;
    private RelativeLayout noQuestion;// 没有考试列表时显示
    /**
     * Kept from the tapped item so the report callback, which runs later, can pass the same id on.
     */
    private int mExercisesId;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_examination);
        initView();
    }

    private void initView() {
        lvExamination = (ListView) findViewById(R.id.lv_examination);
        noQuestion = (RelativeLayout) findViewById(R.id.no_question);
        lvExamination.setOnItemClickListener(this);
    }

    /**
     * Runs from onResume, so the list, and each item's status, is fetched again whenever the
     * screen comes back to the front, for example after an exam screen closes.
     */
    private void LoadData() {
        showProgressDialog(getResources().getString(R.string.progress_loading));
        mNetwork.getExaminationList(category, new responseListener(), new errorListener());
    }

    /**
     * Creates the adapter over the current mQuestionsuites; later responses go through
     * setQuestionList instead.
     */
    private void setListViewData() {
        isData = true;
        mAdapter = new ExaminationListAdapter(mContext, mQuestionsuites);
        lvExamination.setAdapter(mAdapter);
    }

    class responseListener implements Network.responseExaminationListener {
        @Override
        public void onResponse(ExaminationList examinationList) {
            closeProgressDialog();
            List<Examination> questionsuites = examinationList.questionsuites;
            // The decision uses the count field, not the list's size; the list is only stored when
            // count is non-zero, so an empty response keeps any earlier mQuestionsuites.
            if (examinationList.count == 0) {
                noQuestion.setVisibility(View.VISIBLE);
                lvExamination.setVisibility(View.GONE);
            } else {
                noQuestion.setVisibility(View.GONE);
                lvExamination.setVisibility(View.VISIBLE);
                mQuestionsuites = questionsuites;
                if (isData) {
                    mAdapter.setQuestionList(mQuestionsuites);
                    mAdapter.notifyDataSetChanged();
                } else {
                    setListViewData();
                }
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mQuestionsuites, the same list the adapter was given or last
        // updated with.
        final Examination info = mQuestionsuites.get(position);
        // Statuses other than the three below are ignored.
        switch (info.status) {
            case Examination.EXERCISES_HISTORY_STATE_NOT_START:// 未开始
                showDialog(info);
                break;
            case Examination.EXERCISES_HISTORY_STATE_NOT_FINISH:// 已开始,未完成
                continueAnswer(info);
                break;
            case Examination.EXERCISES_HISTORY_STATE_FINISH:// 完成
                getExaminationReport(info);
                break;
        }
    }

    /**
     * 模考答题说明
     */
    private void showDialog(final Examination info) {
        final Dialog dialog = new Dialog(this, R.style.customDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.exam_prompt_dialog, null);
        TextView questionTitle = (TextView) contentView.findViewById(R.id.tv_title);
        TextView questionCount = (TextView) contentView.findViewById(R.id.question_count_valey);
        // For example, a question_num of 50 shows as "50题".
        questionCount.setText(new StringBuilder().append(info.question_num).append("题").toString());
        questionTitle.setText(info.qs_name);
        Button startAnswer = (Button) contentView.findViewById(R.id.start_answer);
        startAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAnswer(info);
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Display display = getWindowManager().getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 344/375 of the screen width, using integer math: a 1080 px display gives
        // 1080*344/375 = 990 px.
        lp.width = display.getWidth() * 344 / 375;
        lp.height = DensityUtil.dip2px(320);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * A new exam is identified by qs_id under "examId"; continueAnswer sends exercise_id under
     * "mExercisesId" instead.
     */
    private void startAnswer(Examination info) {
        Intent intent = new Intent(this, ExaminationActivtiy.class);
        intent.putExtra("examId", info.qs_id);
        intent.putExtra("questionTypeName", info.qs_name);
        startActivity(intent);
    }

    private void continueAnswer(Examination info) {
        Intent intent = new Intent(this, ExaminationActivtiy.class);
        intent.putExtra("mExercisesId", info.exercise_id);
        intent.putExtra("questionTypeName", info.qs_name);
        startActivity(intent);
    }

    private void getExaminationReport(Examination info) {
        showProgressDialog(getResources().getString(R.string.progress_loading));
        mExercisesId = info.exercise_id;
        mNetwork.getExaminationListReport(mExercisesId, 0, new examinationListReportListener(), new errorListener());
    }

    private class examinationListReportListener implements Network.responseExaminationListReportListener {

        @Override
        public void onResponse(ExaminationReport info) {
            // On a null report, the progress dialog opened in getExaminationReport is closed and
            // nothing opens.
            if (info != null) {
                ArrayList<AnswerResult> answerResult = info.answer_result;
                ArrayList<Answer> mAnswerlist = new ArrayList<Answer>();
                // Each server result becomes one Answer, keeping the order of answer_result, which
                // the report screen later uses as question indexes.
                for (AnswerResult mAnswerResult : answerResult) {
                    mAnswerlist.add(new Answer(mAnswerResult.q_id, mAnswerResult.q_result, mAnswerResult.q_answer));
                }
                Intent intent = new Intent(ExaminationListActivity.this, ExaminationReportActivity.class);
                intent.putExtra("exercisesId", mExercisesId);
                intent.putExtra("questionTypeName", info.title);
                intent.putExtra("total_num", info.total_num);
                intent.putExtra("right_num", info.right_num);
                intent.putExtra("submitTime", info.submit_time);// 完成考试的时间
                intent.putExtra("difficulty", info.difficulty);// 获取习题难度等级
                intent.putExtra("score", info.score);// 获取分数
                intent.putExtra("avg_score", info.avg_score);// 平均分
                intent.putExtra("rank", info.rank);// 排名情况
                intent.putExtra("total_exercise_times", info.total_exercise_times);
                intent.putParcelableArrayListExtra("answer", mAnswerlist);// 传递答案情况列表
                intent.putExtra("examinationReport", info);
                ArrayList<Chapters> chapters = info.chapters;
                ArrayList<QuestionChapter> chapter = new ArrayList<QuestionChapter>();
                // The chapter list is stored on the application object, not in the intent.
                for (Chapters data : chapters) {
                    QuestionChapter ch = new QuestionChapter(data.c_id, data.c_name, data.c_count);
                    chapter.add(ch);
                }
                mApplication.setQuestionChapter(chapter);
                startActivity(intent);
                saveCommitQuestionData(mAnswerlist);
            } else {
                closeProgressDialog();
            }

        }
    }

    /**
     * Builds one CommitQuestionData per answer, in the same order, with the letter answer turned
     * into option indexes, and stores the list on the application object.
     */
    private void saveCommitQuestionData(ArrayList<Answer> list) {
        ArrayList<CommitQuestionData> commitQuestion = new ArrayList<CommitQuestionData>();
        for (Answer answer : list) {
            CommitQuestionData data = new CommitQuestionData(answer.getId(), answer.getResult(),
                    getAnswerSelect(answer.getAnswer()));
            commitQuestion.add(data);
        }
        mApplication.setCommitQuestion(commitQuestion);
    }

    private ArrayList<Integer> getAnswerSelect(String answer) {
        char[] selectAnswerCharArray = answer.toCharArray();
        ArrayList<Integer> optionSelect = new ArrayList<Integer>();
        for (int i = 0; i < selectAnswerCharArray.length; i++) {
            // Each letter is taken as an offset from 'A', so "AC" becomes [0, 2].
            int option = selectAnswerCharArray[i] - 'A';
            optionSelect.add(option);
        }
        return optionSelect;

    }

    @Override
    protected void onResume() {
        // Loading starts before super.onResume() returns.
        LoadData();
        super.onResume();
    }
}
