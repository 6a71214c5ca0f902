/*
 * Builds a read-only solution page for one question: its material (if any), the question text,
 * disabled option rows marked with the correct and chosen letters, a coloured answer summary,
 * statistics, the error point, the solution and the reference. The constructor stores all inputs
 * in the arguments, and onCreate reads them back, so an instance the system recreates gets the
 * same state. onCreateView calls initView, which adds views to the content layout in a fixed
 * order. Image taps in every RichText go through imageClickListener, which opens
 * FullScreenImageActivity.
 */
package com.garsarel.shangzheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.shangzheng.FullScreenImageActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.data.QuestionSolution;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.view.OptionItem;
import com.garsarel.shangzheng.view.RichText;

import java.util.ArrayList;

/**
 * Shows one question's solution. All data comes through the constructor, which also keeps it in
 * the arguments for a page the system recreates, and lazyLoad does nothing, so the page is built
 * once in onCreateView.
 */
public class SolutionPager extends BaseFragment {

    private View mBaseView;
    private Context mContext;

    private TextView questionTitle, questionIndex, answerDesc, answeredTimes, accuracy;
    private LinearLayout titleContainer;

    /**
     * Full-width, wrap-content params shared by every view that the setQuestion* methods add. They
     * are created in initView before those methods run.
     */
    private LinearLayout.LayoutParams LP_FW;

    private LinearLayout content;

    /**
     * One-based position as shown in the header; for example, 3 with total 20 displays "3/20", and
     * getIndex returns 2.
     */
    private int index;
    private int total;
    private String selectAnswer;

    private String questionTypeName;
    private QuestionSolution question;

    private QuestionMaterials material;
    private TextView fallibilityItem;

    private RichText solutionSz, reference;

    /**
     * Chooses the answer summary in getAnswerDesc: 2 means correct, 1 wrong, 0 unanswered; any
     * other value shows only the correct answer.
     */
    private int questionStatus;

    public SolutionPager() {
    }

    public SolutionPager(String questionTypeName, int index, int total, int questionStatus, String selectAnswer, QuestionSolution question,
            QuestionMaterials material) {
        this.index = index;
        this.total = total;
        this.question = question;
        this.material = material;
        this.selectAnswer = selectAnswer;
        this.questionStatus = questionStatus;
        this.questionTypeName = questionTypeName;
        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        arguments.putInt("total", total);
        // QuestionSolution and QuestionMaterials are stored as Serializable. The casts in onCreate
        // rely on each key holding the matching type.
        arguments.putSerializable("question", question);
        arguments.putSerializable("material", material);
        arguments.putString("selectAnswer", selectAnswer);
        arguments.putInt("questionStatus", questionStatus);
        arguments.putString("questionTypeName", questionTypeName);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields come from the arguments even when the constructor already set them. With no
        // arguments, question and selectAnswer stay null, and initView needs both to be non-null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            index = arguments.getInt("index");
            total = arguments.getInt("total");
            question = (QuestionSolution) arguments.getSerializable("question");
            material = (QuestionMaterials) arguments.getSerializable("material");
            selectAnswer = arguments.getString("selectAnswer");
            questionStatus = arguments.getInt("questionStatus");
            questionTypeName = arguments.getString("questionTypeName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = this.getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_question_solution, container, false);
        initView();
        return mBaseView;
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * 获得题目的编号，注意从0开始
     */
    public int getIndex() {
        return index - 1;
    }

    private void initView() {
        // Looked up early because getAnswerDesc recolours this container for correct and wrong
        // answers.
        titleContainer = (LinearLayout) mBaseView.findViewById(R.id.container_title);
        questionTitle = (TextView) mBaseView.findViewById(R.id.question_title);
        questionTitle.setText(questionTypeName);

        questionIndex = (TextView) mBaseView.findViewById(R.id.question_index);
        questionIndex.setText(index + "/" + total);

        content = (LinearLayout) mBaseView.findViewById(R.id.question_content);
        content.setOrientation(LinearLayout.VERTICAL);

        // Must exist before the three calls below, which add material, then question text, then
        // options; this order sets their vertical order in content.
        LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setQuestionMaterial();
        setQuestionContent();
        setQuestionOption();

        answerDesc = (TextView) mBaseView.findViewById(R.id.text_answer_desc);
        answerDesc.setText(getAnswerDesc()); // 答案描述

        answeredTimes = (TextView) mBaseView.findViewById(R.id.text_answered_times);
        answeredTimes.setText(question.getTimes() + ""); // 答题次数

        accuracy = (TextView) mBaseView.findViewById(R.id.text_accuracy);
        accuracy.setText(question.getAccuracy() + ""); // 答题正确率

        fallibilityItem = (TextView) mBaseView.findViewById(R.id.text_fallibility_item);
        fallibilityItem.setText(question.getError()); // 易错点

        solutionSz = (RichText) mBaseView.findViewById(R.id.solution_sz);
        solutionSz.setOnImageClickListener(new imageClickListener());

        // Only questions with materialId 0 are indented. The leading full-width spaces indent the
        // first paragraph, and indentFirstLine indents every paragraph after a <br>.
        if (question.getMaterialId() == 0) {
            solutionSz.setRichText("　　" + indentFirstLine(question.getSolutionSz()));
        } else {
            solutionSz.setRichText(question.getSolutionSz());
        }

        reference = (RichText) mBaseView.findViewById(R.id.reference);
        reference.setRichText(question.getReference());
    }

    private String indentFirstLine(String solutionSz) {
        return solutionSz.replace("<br>", "<br>　　");
    }

    /**
     * 获得答案的描述
     */
    private SpannableStringBuilder getAnswerDesc() {
        // 正确答案颜色
        int answerColor = getResources().getColor(R.color.text_answer_correct);

        // 用户选择的答案颜色
        int selectAnswerColor = getResources().getColor(R.color.text_answer_wrong);

        // 创建正确答案高亮Span
        ForegroundColorSpan spanAnswer = new ForegroundColorSpan(answerColor);

        // 创建用户选择答案高亮Span
        ForegroundColorSpan spanSelectAnswer = new ForegroundColorSpan(selectAnswerColor);

        // 初始化变量
        String prepareAnswer = "正确答案是";
        String desc = ", 你的答案是";

        SpannableStringBuilder spBuilder = null;

        // Each span starts right after the five-character prefix. For answer "AC" the
        // correct-answer colour covers characters 5 to 7, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it
        // from spreading to text inserted at either edge.
        if (questionStatus == 2) { // 回答正确
            // 更新顶部标题栏背景
            titleContainer.setBackgroundColor(this.getResources().getColor(R.color.solution_title_correct_bg));
            String str = prepareAnswer + question.getAnswer() + ", 回答正确, 作答用时" + question.getTime() + "秒";
            spBuilder = new SpannableStringBuilder(str);
            spBuilder.setSpan(spanAnswer, prepareAnswer.length(), prepareAnswer.length() + question.getAnswer().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (questionStatus == 1) { // 回答错误
            // 更新顶部标题栏背景
            titleContainer.setBackgroundColor(this.getResources().getColor(R.color.solution_title_wrong_bg));
            String str = prepareAnswer + question.getAnswer() + desc + selectAnswer + ", 回答错误, 作答用时" + question.getTime() + "秒";
            spBuilder = new SpannableStringBuilder(str);
            spBuilder.setSpan(spanAnswer, prepareAnswer.length(), prepareAnswer.length() + question.getAnswer().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Trace for answer "B", chosen "C": the correct span is 5–6; desc adds 7 characters,
            // so the chosen span is 13–14.
            spBuilder.setSpan(spanSelectAnswer, prepareAnswer.length() + question.getAnswer().length() + desc.length(), prepareAnswer.length() + question.getAnswer().length()
                    + desc.length() + selectAnswer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (questionStatus == 0) { // 未做答
            // Unanswered and unknown statuses leave the title background as the layout defines it.
            String str = prepareAnswer + question.getAnswer() + ", 你未作答。";
            spBuilder = new SpannableStringBuilder(str);
            spBuilder.setSpan(spanAnswer, prepareAnswer.length(), prepareAnswer.length() + question.getAnswer().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String str = prepareAnswer + question.getAnswer() + " 。";
            spBuilder = new SpannableStringBuilder(str);
            spBuilder.setSpan(spanAnswer, prepareAnswer.length(), prepareAnswer.length() + question.getAnswer().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spBuilder;

    }

    /**
     * 设置问题材料
     */
    private void setQuestionMaterial() {
        // Without material nothing is added. With it, the text is followed by a blank divider
        // whose height is DensityUtil.dip2px(6).
        if (material != null) {
            RichText title = new RichText(mContext);
            title.setRichText("<font color='#0099ff'>" + "(材料)" + "</font>" + material.getContent());
            title.setOnImageClickListener(new imageClickListener());
            content.addView(title, LP_FW);

            View divider = new View(mContext);
            LinearLayout.LayoutParams LP_DIVIDER = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(6));
            content.addView(divider, LP_DIVIDER);
        }
    }

    /**
     * 设置问题内容
     */
    private void setQuestionContent() {
        RichText title = new RichText(mContext);
        // The type name in parentheses is coloured blue in front of the question text.
        title.setRichText("<font color='#0099ff'>" + "(" + question.getTypeName() + ")" + "</font>" + question.getTitle());
        title.setOnImageClickListener(new imageClickListener());
        content.addView(title, LP_FW);
    }

    /**
     * 设置问题选项
     */
    private void setQuestionOption() {
        // 初始化问题类型, 默认为单选题
        OptionItem.OptionType type = OptionItem.OptionType.SINGLE;

        // 获得正确答案
        char[] answerArray = question.getAnswer().toCharArray();

        // An empty selectAnswer marks no option as chosen.
        char[] selectAnswerArray = selectAnswer.toCharArray();

        ArrayList<String> options = question.getOption();

        // 如果是多选题
        if (question.getType() != 1) {
            type = OptionItem.OptionType.MULTI;
        }

        for (int i = 0; i < options.size(); i++) {
            OptionItem option = new OptionItem(mContext);
            content.addView(option, LP_FW);

            // 获得每个选项显示的状态
            boolean optionStatus = getOptionStatus(answerArray, i);

            boolean selectOpitonStatus = getOptionStatus(selectAnswerArray, i);
            // optionStatus marks the option as part of the correct answer, and selectOpitonStatus
            // marks the user's choice; both are passed separately so a row can be correct, chosen,
            // both or neither.
            option.render(type, options.get(i), i, false, optionStatus, selectOpitonStatus);
            // Each row is disabled after rendering, matching the read-only page.
            option.setEnabled(false);
        }
    }

    /**
     * 获得选项的状态
     */
    private boolean getOptionStatus(char[] answerArray, int i) {

        // Maps a position to its letter: 0 gives 'A' and 2 gives 'C'. With answer "ACD", positions
        // 0, 2 and 3 return true; the match is case-sensitive, so "acd" marks nothing.
        char curAnswer = (char) ('A' + i);

        for (int j = 0; j < answerArray.length; j++) {
            if (answerArray[j] == curAnswer) {
                return true;
            }
        }

        return false;
    }

    private class imageClickListener implements RichText.OnImageClickListener {
        @Override
        public void imageClicked(Drawable drawable) {
            // The drawable is passed through the MyApplication instance; the intent carries no
            // extras.
            MyApplication.getInstance().setDrawable(drawable);
            Intent intent = new Intent(mContext, FullScreenImageActivity.class);
            startActivity(intent);
        }
    }

}
