/*
 * Builds one exam question page as a fragment hosted by OldExamActivtiy. It fills a vertical list
 * with optional material text, the question text and one option row per choice. Selections are
 * written straight into the Question object, which lazyLoad reads to re-check the rows when the
 * page is shown again. Every check change updates the host's answer status and calls
 * onCommitSingleQuestion. A check on a single-choice question also uses a daemon Timer and a
 * Handler to ask the host for the next page 300 ms later.
 */
package com.garsarel.shangzheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.shangzheng.FullScreenImageActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.OldExamActivtiy;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.data.Question;
import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.view.OptionItem;
import com.garsarel.shangzheng.view.RichText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExamQuestionPager extends BaseFragment {

	/**
	 * Set in onCreateView. lazyLoad tests it because optionItems stays null until the view has
	 * been built.
	 */
	private boolean isPrepared = false;

	private LinearLayout content;
	private View mBaseView;
	private TextView questionTitle;
	private TextView questionIndex;
	private LinearLayout.LayoutParams LP_FW;
	private List<OptionItem> optionItems;

	private Timer mTimer;
	private Handler mHandler;
	private MyTimerTask mTimerTask;

	private int index;
	private String questionTypeName;
	private Question question;
	private QuestionMaterials material;
	private Context mContext;

	/**
	 * index is shown as is in the position label, and getIndex passes index minus one to
	 * setAnswerStatus. For example, index 3 shows "3/total" and marks answer slot 2.
	 */
	public ExamQuestionPager(String questionTypeName, int index,
			Question question, QuestionMaterials material) {
		this.index = index;
		this.question = question;
		this.material = material;
		this.questionTypeName = questionTypeName;
	}

	public int getIndex() {
		return index - 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		isPrepared = true;
		mContext=getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_question_pager,
				container, false);
		// The Handler is built here on the thread running onCreateView, so messages that
		// MyTimerTask sends from the timer thread are handled on this thread.
		mTimer = new Timer(true);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// move on to the next question after a single-choice answer
					((OldExamActivtiy) mContext).setNextQuestionPager(index);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		// initView must run first because it creates optionItems, which setOptionView indexes to
		// restore stored selections.
		initView();
		setOptionView();
		return mBaseView;
	}

	private void initView() {

		questionTitle = (TextView) mBaseView.findViewById(R.id.question_title);
		questionTitle.setText(questionTypeName);

		questionIndex = (TextView) mBaseView.findViewById(R.id.question_index);
		questionIndex.setText(index + "/"
				+ ((OldExamActivtiy) mContext).getQuestionTotalNumber());

		content = (LinearLayout) mBaseView.findViewById(R.id.question_content);
		content.setOrientation(LinearLayout.VERTICAL);

		LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		setQuestionMaterial();
		setQuestionContent();
		setQuestionOption();

	}

	private void setQuestionMaterial() {
		// Material is optional. When present, it goes above the question, followed by a 6 dp
		// spacer that DensityUtil converts to pixels.
		if (material != null) {
			RichText title = new RichText(mContext);
			title.setRichText("<font color='#0099ff'>(材料)</font>" + material.getContent());
			title.setOnImageClickListener(new imageClickListener());
			content.addView(title, LP_FW);
			
			View divider=new View(mContext);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(6.0F));
			content.addView(divider,layoutParams);
			
		}
	}

	private void setQuestionContent() {
		RichText title = new RichText(mContext);
		title.setRichText("<font color='#0099ff'>("+question.getTypeName()+")</font>"+question.getTitle());
		title.setOnImageClickListener(new imageClickListener());
		content.addView(title, LP_FW);
	}

	private void setQuestionOption() {
		OptionItem.OptionType optionType = OptionItem.OptionType.SINGLE;
		optionItems = new ArrayList<OptionItem>();
		ArrayList<String> options = question.getOption();

		// Only type 1 gets single-choice rows; every other type value gets multi-select rows.
		if (question.getType() != 1)
			optionType = OptionItem.OptionType.MULTI;

		// This loop variable shadows the index field. Here it is the option's 0-based position,
		// which is passed to render and later comes back as optionIndex.
		for (int index = 0; index < options.size(); ++index) {

			OptionItem item = new OptionItem(mContext);
			optionItems.add(item);
			content.addView(item, LP_FW);
			item.render(optionType, options.get(index), index, true, false,
					false);

			item.setOnCheckStateChangeListener(new stateChangeListener());
		}
	}

	private void getNextQuestionPager() {
		// Cancelling any pending task before scheduling a new one means several checks within 300
		// ms advance the page only once, counted from the last check.
		if (mTimer == null)
			return;
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new MyTimerTask();

		mTimer.schedule(mTimerTask, 300L);
	}

	@Override
	protected void lazyLoad() {
		// Returns early when lazyLoad runs before onCreateView, because optionItems does not exist
		// yet.
		if (!isPrepared) {
			return;
		}

		setOptionView();
	}

	private void setOptionView() {

		// Every stored selection must be a valid position in optionItems; otherwise get throws
		// IndexOutOfBoundsException.
		ArrayList<Integer> optionSelect = question.getOptionSelect();
		for (Integer selectIndex : optionSelect) {
			optionItems.get(selectIndex).setChecked(true);
		}

	}

	private void setQuestionAnswerStatus() {
		int status = AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED;
		ArrayList<Integer> optionSelect = question.getOptionSelect();
		// Any stored selection counts as answered, and an empty list marks the slot as not
		// answered.
		if (optionSelect.size() > 0)
			status = AnswerItem.AnswerItemQuestionData.STATUS_ANSWERED;
		((OldExamActivtiy) mContext)
				.setAnswerStatus(getIndex(), status);
	}

	protected class stateChangeListener implements
			OptionItem.OnCheckStateChangeListener {
		@Override
		public void onCheckStateChange(int optionIndex, boolean status) {
			// Single choice: all other rows are unchecked first, and only a new check schedules
			// the delayed advance. Multi choice just adds or removes the toggled option. Both
			// paths refresh the answer status before the host commit call.
			if (question.getType() == 1) {
				for (OptionItem item : optionItems) {
					if (item.getIndex() != optionIndex) {
						item.setChecked(false);
					}
				}
				if (status) {
					question.addOptionSelect(optionIndex);
					getNextQuestionPager();
				} else {
					question.deleteOptionSelect(optionIndex);
				}
				setQuestionAnswerStatus();
			} else {
				if (status) {
					question.addOptionSelect(optionIndex);
				} else {
					question.deleteOptionSelect(optionIndex);
				}
				setQuestionAnswerStatus();
			}
			((OldExamActivtiy) mContext)
					.onCommitSingleQuestion();
		}
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so it only sends message 1. The page change happens in
			// handleMessage on the handler's thread.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	}

	private class imageClickListener implements RichText.OnImageClickListener{

		@Override
		public void imageClicked(Drawable drawable) {
			// The drawable is stored on the application singleton before FullScreenImageActivity
			// starts; the Intent carries no extras.
			MyApplication.getInstance().setDrawable(drawable);
			Intent intent=new Intent(mContext, FullScreenImageActivity.class);
			startActivity(intent);
		}
		
	}
	
}
