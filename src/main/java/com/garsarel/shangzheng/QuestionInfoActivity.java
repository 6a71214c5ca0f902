/*
 * Shows one already-answered question read-only. The question and its optional material arrive as
 * serialized Intent extras. initView stacks the material, the title and the option rows into one
 * vertical container, then fills in the answer, the statistics, the solution and the reference.
 * The question object holds the shared favorite state. The star is first drawn from that value,
 * then redrawn when the favorite-status request replies. Each tap posts the opposite flag, and
 * only the success reply flips the value.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.data.QuestionSolution;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.view.OptionItem;
import com.garsarel.shangzheng.view.QuestionBar;
import com.garsarel.shangzheng.view.RichText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionInfoActivity extends BaseActivity {

	/**
	 * Shared match-width, wrap-height params for every row added to content. They are built in
	 * initView before the setQuestion* calls that use them.
	 */
	private LinearLayout.LayoutParams LP_FW;

	private QuestionSolution question;
	private QuestionMaterials material;

	private QuestionBar mQuestionBar;

	private LinearLayout content;

	private TextView answeredTimes;
	private TextView accuracy;
	private TextView fallibilityItem;
	private TextView answerDesc;

	private RichText solutionSz;
	private RichText reference;

	/**
	 * Letters of the chosen options, matched the same way as the answer in setQuestionOption. The
	 * empty value marks no option as chosen.
	 */
	private String selectAnswer = "";

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_question_info);
		// Must run first, because initView and the status request below both dereference question.
		// The Intent must therefore carry a question extra.
		loadQuestionData();
		initView();

		// The reply replaces the favor value that updateCollectStatus drew at the end of initView.
		mNetwork.getQuestionFavoriteStatus(question.getId(),
				new favoriteStatusListener(), new errorListener());
	}

	private void loadQuestionData() {
		Intent intent = getIntent();
		question = (QuestionSolution) intent.getSerializableExtra("question");
		material = (QuestionMaterials) intent.getSerializableExtra("material");
	}

	private void initView() {

		mQuestionBar = (QuestionBar) findViewById(R.id.question_bar);
		mQuestionBar.hideTime();
		mQuestionBar.hideAnswerCard();
		questionBarDelegate.delegate(mQuestionBar);

		content = (LinearLayout) findViewById(R.id.question_content);
		content.setOrientation(LinearLayout.VERTICAL);
		LP_FW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Rows are appended in call order, so the material (if any) sits above the title, and the
		// title sits above the options.
		setQuestionMaterial();
		setQuestionContent();
		setQuestionOption();

		answerDesc = (TextView)findViewById(R.id.text_answer_desc);
		answerDesc.setText(getAnswerDesc());
		
		answeredTimes = (TextView) findViewById(R.id.text_answered_times);
		answeredTimes.setText(question.getTimes() + "");

		accuracy = (TextView) findViewById(R.id.text_accuracy);
		accuracy.setText(question.getAccuracy() + "");

		fallibilityItem = (TextView) findViewById(R.id.text_fallibility_item);
		fallibilityItem.setText(question.getError());

		solutionSz = (RichText) findViewById(R.id.solution_sz);
		solutionSz.setOnImageClickListener(new imageClickListener());
		// Stand-alone questions (material id 0) get every paragraph indented: the first by the
		// leading full-width spaces, the rest by indentFirstLine. Material questions keep the text
		// as given.
		if (question.getMaterialId()==0) {
			solutionSz.setRichText("　　" + indentFirstLine(question.getSolutionSz()));
		} else {
			solutionSz.setRichText(question.getSolutionSz());
		}

		reference = (RichText) findViewById(R.id.reference);
		reference.setRichText(question.getReference());

		updateCollectStatus();
	}
	
	private String indentFirstLine(String text) {
		return text.replace("<br>", "<br>　　");
	}
	
	private SpannableStringBuilder getAnswerDesc() {
		ForegroundColorSpan spanAnswer = new ForegroundColorSpan(getResources().getColor(R.color.text_answer_correct));
		
		String prefix = "正确答案是";
		String answerDesc = prefix + question.getAnswer()+" .";
		SpannableStringBuilder style = new SpannableStringBuilder(answerDesc);
		// Only the answer letters are coloured. With the five-character prefix and answer "AC",
		// the span runs from index 5 to 7 (end exclusive), leaving the trailing " ." plain.
		style.setSpan(spanAnswer, prefix.length(), prefix.length()+question.getAnswer().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;
	}

	/**
	 * The time and answer-card buttons are hidden in initView, so their callbacks do nothing here.
	 */
	private QuestionBar.QuestionBarDelegate questionBarDelegate = new QuestionBar.QuestionBarDelegate() {

		@Override
		public void onTimeClick() {
		}

		@Override
		public void onCollectClick(boolean click) {
			// The click flag is ignored; the direction of the request comes from the stored favor
			// value.
			favoriteQuestion();
		}

		@Override
		public void onAnswerCardClick() {
		}

		@Override
		public void onBackClick() {
			finish();
		}
	};

	private void setQuestionMaterial() {
		if (material != null) {
			RichText title = new RichText(mContext);
			title.setRichText("<font color='#0099ff'>(材料)</font>" + material.getContent());
			title.setOnImageClickListener(new imageClickListener());
			content.addView(title, LP_FW);
			View divider = new View(mContext);
			// Six-dp spacer between the material and the question title.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(6));
			content.addView(divider, layoutParams);
		}
	}

	private void setQuestionContent() {
		RichText title = new RichText(mContext);
		title.setRichText("<font color='#0099ff'>(" + question.getTypeName() + ")</font>" + question.getTitle());
		title.setOnImageClickListener(new imageClickListener());
		content.addView(title, LP_FW);
	}

	private void setQuestionOption() {
		OptionItem.OptionType type = OptionItem.OptionType.SINGLE;
		char[] answerCharArray = question.getAnswer().toCharArray();
		char[] selectAnswerCharArray = selectAnswer.toCharArray();

		ArrayList<String> option = question.getOption();
		// Type 1 is drawn as single choice; every other type value is drawn as multiple choice.
		if (question.getType() != 1) {
			type = OptionItem.OptionType.MULTI;
		}
		for (int i = 0; i < option.size(); i++) {
			OptionItem optionItem = new OptionItem(mContext);
			content.addView(optionItem, LP_FW);
			
			boolean status = getOptionStatus(answerCharArray, i);
			boolean selectStatus = getOptionStatus(selectAnswerCharArray, i);

			// Each row is marked correct or chosen by the letter for its index, then disabled, so
			// the screen only displays results.
			optionItem.render(type, option.get(i), i, false, status,
					selectStatus);
			optionItem.setEnabled(false);
		}
	}

	private boolean getOptionStatus(char[] arr, int index) {
		// Index maps to a capital letter from 'A': index 2 looks for 'C', so answer "AC" marks
		// rows 0 and 2. An empty array gives false.
		char flag = (char) ('A' + index);
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == flag) {
				return true;
			}
		}
		return false;
	}

	private void updateCollectStatus() {
		int favor = getQuestionFavorStatus();
		// Any non-zero favor counts as favorited.
		if (favor == 0) {
			mQuestionBar.renderCollectClick(false);
		} else {
			mQuestionBar.renderCollectClick(true);
		}
	}

	private int getQuesionId() {
		// Gives 0 when question is null. getQuestionFavorStatus does the same, so a missing
		// question reads as not favorited.
		return question != null ? question.getId() : 0;
	}

	private int getQuestionFavorStatus() {
		return question != null ? question.getFavor() : 0;
	}

	private void setQuestionFavorStatus(int favor) {
		if (question != null) {
			question.setFavor(favor);
		}
	}

	private void favoriteQuestion() {

		JSONObject json = new JSONObject();
		try {
			json.put("q_id", getQuesionId());
			// Requests the opposite of the current state: flag 1 to add when favor is 0, flag 0
			// otherwise. A JSONException is only printed, and the request still goes out.
			if (getQuestionFavorStatus() == 0) {
				json.put("flag", 1);
			} else {
				json.put("flag", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mNetwork.postFavorite(json, new favoriteListener(), new errorListener());
	}

	private class favoriteStatusListener implements
			Network.responseQuestionFavoriteStatusListener {

		@Override
		public void onResponse(boolean favoriteStatus) {
			setQuestionFavorStatus(favoriteStatus ? 1 : 0);
			mQuestionBar.renderCollectClick(favoriteStatus);
		}

	}

	private class favoriteListener implements Network.responseFavoriteListener {

		@Override
		public void onResponse() {
			// Local state flips only after the server accepts. The toast appears only when adding.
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

	private class imageClickListener implements RichText.OnImageClickListener {

		@Override
		public void imageClicked(Drawable drawable) {
			// The drawable travels through mApplication rather than the Intent, so it is set
			// before the full-screen activity starts.
			mApplication.setDrawable(drawable);
			Intent intent = new Intent(QuestionInfoActivity.this, FullScreenImageActivity.class);
			startActivity(intent);
		}
	}

}
