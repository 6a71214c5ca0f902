/*
 * Shows the worked solution for one exam question: optional material, the stem, read-only option
 * rows marking the correct and the chosen letters, a coloured answer summary, and the
 * answered-times, accuracy and error statistics. The constructor's values are copied into the
 * fragment arguments, and onCreate reads them back, so the fields are set before onCreateView
 * runs. initView then fills the shared vertical content layout in a fixed order: material, stem,
 * options. It builds the summary only after titleContainer is found, because the summary may
 * recolour it.
 */
package com.garsarel.shangzheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.garsarel.shangzheng.view.OptionItem.OptionType;
import com.garsarel.shangzheng.view.RichText;
import com.garsarel.shangzheng.view.RichText.OnImageClickListener;

import java.util.ArrayList;

/**
 * 考试解析
 * 
 */
public class ExaminationSolutionPager extends BaseFragment {

	/**
	 * Set from getActivity() in onCreateView; the views built later in initView use it.
	 */
	private Context mContext;
	private View mBaseView;


	/**
	 * One-based position, shown as "index/total" in the header; getIndex turns it back to
	 * zero-based.
	 */
	private int index;
	private int total;
	private LinearLayout titleContainer;
	private TextView questionIndex;
	private TextView questionTitle;
	private LinearLayout content;
	private TextView answerDesc;
	private TextView answeredTimes;
	private TextView accuracy;
	private TextView fallibilityItem;
	private String questionTypeName;

	private QuestionSolution question;
	private String selectAnswer;
	private QuestionMaterials material;
	/**
	 * Answer state: 2 answered correctly, 1 answered wrongly, 0 not answered; any other value
	 * shows only the correct answer.
	 */
	private int questionStatus;

	/**
	 * Full-width, wrap-height parameters shared by every row added to content; initView creates
	 * them before the set* methods that use them.
	 */
	private LinearLayout.LayoutParams LP_FW;

	/**
	 * The system uses the no-argument constructor when it recreates the fragment, and onCreate
	 * then restores the fields from the saved arguments.
	 */
	public ExaminationSolutionPager() {
	}

	/**
	 * @param question 题目详情
	 * @param status 回答题目状态
	 */
	public ExaminationSolutionPager(String typeName, int index, int total, int status, String answer, QuestionSolution question, QuestionMaterials material) {
		this.index = index;
		this.total = total;
		this.question = question;
		this.material = material;
		this.selectAnswer = answer;
		this.questionStatus = status;
		this.questionTypeName = typeName;
		// Kept in the arguments too, so a page the system recreates shows the same solution.
		Bundle args = new Bundle();
		args.putString("typeName", typeName);
		args.putInt("index", index);
		args.putInt("total", total);
		args.putInt("status", status);
		args.putString("answer", answer);
		args.putSerializable("question", question);
		args.putSerializable("material", material);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments (plain no-argument construction) the fields keep their defaults.
		if (getArguments() != null) {
			questionTypeName = getArguments().getString("typeName");
			index = getArguments().getInt("index");
			total = getArguments().getInt("total");
			questionStatus = getArguments().getInt("status");
			selectAnswer = getArguments().getString("answer");
			question = (QuestionSolution) getArguments().getSerializable("question");
			material = (QuestionMaterials) getArguments().getSerializable("material");
		}
	}

	/**
	 * Converts the one-based index to zero-based, e.g. the third page (index 3) returns 2.
	 */
	public int getIndex() {
		return index - 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_examination_question_solution, container, false);
		initView();
		return mBaseView;
	}

	private void initView() {
		titleContainer = (LinearLayout) mBaseView.findViewById(R.id.container_title);
		questionTitle = (TextView) mBaseView.findViewById(R.id.question_title);
		questionTitle.setText(questionTypeName);
		questionIndex = (TextView) mBaseView.findViewById(R.id.question_index);
		// E.g. index 3 and total 20 show "3/20".
		questionIndex.setText(index + "/" + total);
		content = (LinearLayout) mBaseView.findViewById(R.id.question_content);
		content.setOrientation(LinearLayout.VERTICAL);
		LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Order matters: rows are appended to content, so material ends up above the stem and the
		// options.
		this.setQuestionMaterial();
		this.setQuestionContent();
		this.setQuestionOption();
		answerDesc = (TextView) mBaseView.findViewById(R.id.text_answer_desc);
		answerDesc.setText(this.getAnswerDesc());
		answeredTimes = (TextView) mBaseView.findViewById(R.id.text_answered_times);
		// Appending an empty string ensures setText receives text.
		answeredTimes.setText(question.getTimes() + "");
		accuracy = (TextView) mBaseView.findViewById(R.id.text_accuracy);
		accuracy.setText(question.getAccuracy() + "");
		fallibilityItem = (TextView) mBaseView.findViewById(R.id.text_fallibility_item);
		fallibilityItem.setText(question.getError());
	}

	/**
	 * 根据用户的答题状态来获取答题提示语句
	 * 
	 * @return
	 */
	private SpannableStringBuilder getAnswerDesc() {
		SpannableStringBuilder descBuilder;
		// Status 2 and status 1 also recolour the title bar; status 0 and any other value leave it
		// as it is.
		int colorCorrect = getResources().getColor(R.color.text_answer_correct);
		int colorWrong = getResources().getColor(R.color.text_answer_wrong);
		ForegroundColorSpan correctColorSpan = new ForegroundColorSpan(colorCorrect);
		ForegroundColorSpan wrongColorSpan = new ForegroundColorSpan(colorWrong);
		String correct = "正确答案是";
		String wrong = ", 你的答案是";
		String answerDesc = null;
		if (questionStatus == 2) {// 用户已回答该题目，且回答正确
			titleContainer.setBackgroundColor(getResources().getColor(R.color.solution_title_correct_bg));
			answerDesc = correct + question.getAnswer() + ", 回答正确, 作答用时" + question.getTime() + "秒";
			descBuilder = new SpannableStringBuilder(answerDesc);
			// The correct answer starts right after the five-character "正确答案是"; for answer "AC"
			// the span covers characters 5 to 7.
			descBuilder.setSpan(correctColorSpan, correct.length(), correct.length() + question.getAnswer().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (questionStatus == 1) {// 用户已回答该题目，但回答错误
			titleContainer.setBackgroundColor(getResources().getColor(R.color.solution_title_wrong_bg));
			answerDesc = correct + question.getAnswer() + wrong + selectAnswer + ", 回答错误, 作答用时" + question.getTime() + "秒";
			descBuilder = new SpannableStringBuilder(answerDesc);
			descBuilder.setSpan(correctColorSpan, correct.length(), correct.length() + question.getAnswer().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The chosen answer follows the correct answer and the seven-character ", 你的答案是"; with
			// correct "AC" and chosen "B" it is coloured from 5+2+7=14 to 15.
			descBuilder.setSpan(wrongColorSpan, correct.length() + question.getAnswer().length() + wrong.length(), correct.length() + question.getAnswer().length() + wrong.length() + selectAnswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (questionStatus == 0) {// 用户未答题
			answerDesc = correct + question.getAnswer() + ", 你未作答。";
			descBuilder = new SpannableStringBuilder(answerDesc);
			descBuilder.setSpan(correctColorSpan, correct.length(), correct.length() + question.getAnswer().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			answerDesc = correct + question.getAnswer() + " 。";
			descBuilder = new SpannableStringBuilder(answerDesc);
			descBuilder.setSpan(correctColorSpan, correct.length(), correct.length() + question.getAnswer().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return descBuilder;
	}

	/**
	 * 添加题目材料
	 */
	private void setQuestionMaterial() {
		// Material is optional; without it no material view or divider is added.
		if (material != null) {
			RichText materialView = new RichText(mContext);
			materialView.setRichText("<font color='#0099ff'>" + "(材料)" + "</font>" + material.getContent());
			materialView.setOnImageClickListener(new imageClickListener());
			this.content.addView(materialView, LP_FW);
			View divider = new View(mContext);
			// A blank 6dp view separates the material from the stem below it.
			LinearLayout.LayoutParams LP_Line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(6));
			this.content.addView(divider, LP_Line);
		}
	}

	/**
	 * 添加题干
	 */
	private void setQuestionContent() {
		RichText title = new RichText(mContext);
		// The type name is prefixed in blue inside parentheses before the stem text.
		title.setRichText("<font color='#0099ff'>" + "(" + question.getTypeName() + ")" + "</font>" + question.getTitle());
		title.setOnImageClickListener(new imageClickListener());
		this.content.addView(title, LP_FW);
	}

	/**
	 * 添加选项
	 */
	private void setQuestionOption() {
		OptionType type = OptionType.SINGLE;
		// Both answers are read as letter sequences, so "AC" marks options 0 and 2.
		char[] correctAnswer = question.getAnswer().toCharArray();
		char[] selectedAnswer = selectAnswer.toCharArray();
		ArrayList<String> optionList = question.getOption();
		// Type 1 renders single-choice rows; any other type renders multi-choice rows.
		if (question.getType() != 1) {
			type = OptionType.MULTI;
		}

		for (int i = 0; i < optionList.size(); i++) {
			OptionItem item = new OptionItem(mContext);
			this.content.addView(item, LP_FW);
			// Each row is flagged separately as correct if its letter is in the correct answer and
			// as chosen if it is in the user's answer, so a correct choice gets both flags.
			boolean correct = getOptionStatus(correctAnswer, i);
			boolean wrong = getOptionStatus(selectedAnswer, i);
			item.render(type, optionList.get(i), i, false, correct, wrong);
			// Disabled so the solution page cannot be answered again.
			item.setEnabled(false);
		}
	}

	/**
	 * 判断选项字母(A, B, C...)是否在给定的答案数组中
	 */
	private boolean getOptionStatus(char[] answers, int option) {
		// Adds 65, the code of 'A', so index 0 becomes 'A' and index 2 becomes 'C'.
		option += 65;
		char mark = (char) option;
		// A linear scan; an empty answer array always yields false.
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] == mark) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 监听题干中的图片点击事件
	 * 
	 */
	private class imageClickListener implements OnImageClickListener {

		@Override
		public void imageClicked(Drawable drawable) {
			// The drawable is handed to the application object before opening the full-screen
			// image screen, since the intent carries no image.
			MyApplication.getInstance().setDrawable(drawable);
			Intent intent = new Intent(mContext, FullScreenImageActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void lazyLoad() {
		
	}

}
