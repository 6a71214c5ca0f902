/*
 * Builds one examination question page as a fragment hosted by ExaminationActivtiy, which is cast
 * once and kept in mContext. It renders optional material, the question text and one checkable row
 * per option, in that order. Selections live in the Question object, so lazyLoad can re-check rows
 * when the page returns. Every change reports the answer status to the host and calls
 * onCommitSingleQuestion. A checked single-choice option also triggers an advance to the next page
 * after a 300 ms timer delay.
 */
package com.garsarel.shangzheng.fragment;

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

import com.garsarel.shangzheng.ExaminationActivtiy;
import com.garsarel.shangzheng.FullScreenImageActivity;
import com.garsarel.shangzheng.MyApplication;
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

public class ExaminationQuestionPager extends BaseFragment {

	/**
	 * Becomes true only in onCreateView. Until then lazyLoad skips its work, because the option
	 * rows have not been created.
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
	private ExaminationActivtiy mContext;

	/**
	 * Selection state is kept on the Question, not in this fragment, so rebuilding the view
	 * restores the checks. material may be null.
	 */
	public ExaminationQuestionPager(String questionTypeName, int index,
			Question question, QuestionMaterials material) {
		this.index = index;
		this.question = question;
		this.material = material;
		this.questionTypeName = questionTypeName;
	}

	/**
	 * Converts the displayed position to the slot used by setAnswerStatus. For example, index 5
	 * shows "5/total" and reports slot 4.
	 */
	public int getIndex() {
		return index - 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		isPrepared = true;
		// The host must be an ExaminationActivtiy; any other activity makes this cast throw
		// ClassCastException.
		mContext = (ExaminationActivtiy) getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_question_pager,
				container, false);
		// Daemon timer paired with a Handler bound to the current thread, so the delayed advance
		// reaches the activity on this thread rather than the timer thread.
		mTimer = new Timer(true);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// move on to the next question after a single-choice answer
					mContext.setNextQuestionPager(index);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		initView();
		// Runs after initView, which fills optionItems, to re-check any options the Question
		// already stores.
		setOptionView();
		return mBaseView;
	}

	private void initView() {

		questionTitle = (TextView) mBaseView.findViewById(R.id.question_title);
		questionTitle.setText(questionTypeName);

		questionIndex = (TextView) mBaseView.findViewById(R.id.question_index);
		questionIndex.setText(index + "/" + mContext.getQuestionTotalNumber());

		content = (LinearLayout) mBaseView.findViewById(R.id.question_content);
		content.setOrientation(LinearLayout.VERTICAL);

		LP_FW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		setQuestionMaterial();
		setQuestionContent();
		setQuestionOption();

	}
	
	private void setQuestionMaterial() {
		// No material means no material text and no 6 dp spacer; the question text then comes
		// first.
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

		// Any type other than 1 is treated as multi-select.
		if (question.getType() != 1)
			optionType = OptionItem.OptionType.MULTI;

		// The local index is the 0-based option position and hides the field of the same name
		// inside this loop.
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
		if (mTimer == null)
			return;
		// A newer check replaces a pending advance, so at most one page change is queued at a
		// time.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new MyTimerTask();

		mTimer.schedule(mTimerTask, 300L);
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared) {
			return;
		}

		setOptionView();
	}

	private void setOptionView() {

		// Stored selections are used as positions in optionItems, so each must be below the option
		// count.
		ArrayList<Integer> optionSelect = question.getOptionSelect();
		for (Integer selectIndex : optionSelect) {
			optionItems.get(selectIndex).setChecked(true);
		}

	}

	private void setQuestionAnswerStatus() {
		int status = AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED;
		ArrayList<Integer> optionSelect = question.getOptionSelect();
		// The slot becomes answered when at least one option is stored, and reverts to not
		// answered when the list empties.
		if (optionSelect.size() > 0)
			status = AnswerItem.AnswerItemQuestionData.STATUS_ANSWERED;
		mContext.setAnswerStatus(getIndex(), status);
	}

	protected class stateChangeListener implements
			OptionItem.OnCheckStateChangeListener {
		@Override
		public void onCheckStateChange(int optionIndex, boolean status) {
			// Single choice: the other rows are cleared first. Only a check, not an uncheck,
			// queues the advance to the next page.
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
				// Multi choice changes only the toggled option and never advances on its own.
				if (status) {
					question.addOptionSelect(optionIndex);
				} else {
					question.deleteOptionSelect(optionIndex);
				}
				setQuestionAnswerStatus();
			}
			// Called after every toggle, in either mode, once the answer status has been updated.
			mContext.onCommitSingleQuestion();
		}
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Posts message 1 instead of calling the activity directly from the timer thread.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	}

	private class imageClickListener implements RichText.OnImageClickListener{

		@Override
		public void imageClicked(Drawable drawable) {
			// The drawable is passed to FullScreenImageActivity through the application singleton,
			// not through the Intent.
			MyApplication.getInstance().setDrawable(drawable);
			Intent intent=new Intent(mContext, FullScreenImageActivity.class);
			startActivity(intent);
		}
		
	}
	
}
