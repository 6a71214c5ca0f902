/*
 * Shows one question as a page: optional material, the question text and its options. The
 * checkboxes stay in step with the selections stored in the shared Question object. The owning
 * QuestionActivity supplies the total count and receives answer-status changes and commits.
 * Picking an option in a single-choice question (type 1) schedules a move to the next page after
 * 300 ms on a timer thread. That thread posts back to mHandler, so the page change runs on the
 * thread that created the handler. setView replays stored selections once the option items exist.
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
import com.garsarel.shangzheng.QuestionActivity;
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

public class QuestionPager extends BaseFragment {

	private View					mBaseView;
	private Context					mContext;

	private LinearLayout.LayoutParams LP_FW;
	private LinearLayout			content;
	private TextView				questionTitle;
	private TextView				questionIndex;

	private List<OptionItem>		optionItems;

	private Timer					mTimer;
	private MyTimerTask				mTimerTask;
	private Handler					mHandler;

	private boolean					isPrepared		= false;

	private int						index;

	private String					questionTypeName;

	private Question				question;
	private QuestionMaterials		material;

	public QuestionPager(String typeName, int index, Question question, QuestionMaterials material){

		this.index = index;
		this.question = question;
		this.material = material;
		this.questionTypeName = typeName;

	}

	/**
	 * index is one-based, as shown in "index/total", and this returns the zero-based position: the
	 * third page has index 3 and reports 2.
	 */
	public int getIndex(){
		return index - 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		isPrepared = true;

		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_question_pager, container, false);

		// Timer(true) runs its tasks on a daemon thread. The Handler binds to the creating
		// thread's looper, and message 1 passes the one-based index, which is one more than
		// getIndex(), to setCurrentQuestionPager.
		mTimer = new Timer(true);
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
					case 1:
						((QuestionActivity) mContext).setCurrentQuestionPager(index);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};

		// initView must come first, because setView checks items in optionItems that
		// setQuestionOption creates.
		initView();
		setView();

		return mBaseView;
	}

	private void initView(){

		questionTitle = (TextView) mBaseView.findViewById(R.id.question_title);
		questionTitle.setText(questionTypeName);

		questionIndex = (TextView) mBaseView.findViewById(R.id.question_index);
		questionIndex.setText(index + "/" + ((QuestionActivity) mContext).getQuestionTotalNumber());

		content = (LinearLayout) mBaseView.findViewById(R.id.question_content);
		content.setOrientation(LinearLayout.VERTICAL);

		LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		setQuestionMaterial();
		setQuestionContent();
		setQuestionOption();

	}

	/**
	 * Material is placed above the question, followed by a blank 6dp View as a spacer. Without
	 * material nothing is added.
	 */
	private void setQuestionMaterial(){

		if(material != null){

			RichText title = new RichText(mContext);
			title.setRichText("<font color='#0099ff'>(材料)</font>" + material.getContent());
			title.setOnImageClickListener(new imageClickListener());
			content.addView(title, LP_FW);

			View divider = new View(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(6));
			content.addView(divider, layoutParams);

		}

	}

	private void setQuestionContent(){

		RichText title = new RichText(mContext);
		title.setRichText("<font color='#0099ff'>(" + question.getTypeName() + ")</font>" + question.getTitle());
		title.setOnImageClickListener(new imageClickListener());
		content.addView(title, LP_FW);

	}

	/**
	 * Type 1 gives single-choice items and every other type multi-choice. Each option's position
	 * becomes the index reported back to stateChangeListener.
	 */
	private void setQuestionOption(){

		OptionItem.OptionType optionType = OptionItem.OptionType.SINGLE;

		optionItems = new ArrayList<OptionItem>();
		ArrayList<String> optionList = question.getOption();

		if(question.getType() != 1){
			optionType = OptionItem.OptionType.MULTI;
		}

		for(int i = 0; i < optionList.size(); i++){
			OptionItem optionItem = new OptionItem(mContext);
			optionItems.add(optionItem);

			content.addView(optionItem, LP_FW);

			optionItem.render(optionType, optionList.get(i), i, true, false, false);
			optionItem.setOnCheckStateChangeListener(new stateChangeListener());
		}

	}

	/**
	 * Cancelling the pending task first means several quick picks within 300 ms cause one page
	 * change, timed from the last pick. Nothing is scheduled before onCreateView has created
	 * mTimer.
	 */
	private void getNextQuestionPager(){

		if(mTimer != null){

			if(mTimerTask != null){
				mTimerTask.cancel();
			}

			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, 300);

		}

	}

	@Override
	protected void lazyLoad(){

		if(isPrepared){
			setView();
		}

	}

	/**
	 * Each stored selection must be below the number of options, since it indexes optionItems
	 * directly.
	 */
	private void setView(){

		ArrayList<Integer> optionSelect = question.getOptionSelect();

		for(Integer option : optionSelect){
			optionItems.get(option).setChecked(true);
		}

	}

	/**
	 * Any selected option marks the question answered, and none marks it not answered. The status
	 * is reported under the zero-based position.
	 */
	private void setQuestionAnswerStatus(){

		int status = AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED;

		ArrayList<Integer> optionSelect = question.getOptionSelect();

		if(optionSelect.size() > 0){
			status = AnswerItem.AnswerItemQuestionData.STATUS_ANSWERED;
		}

		((QuestionActivity) mContext).setAnswerStatus(getIndex(), status);

	}

	/**
	 * Runs on the timer thread, hence the hand-off through mHandler instead of calling the
	 * activity here.
	 */
	class MyTimerTask extends TimerTask {
		public void run(){

			Message message = new Message();
			message.what = 1;
			QuestionPager.this.mHandler.sendMessage(message);
		}
	}

	/**
	 * The drawable reaches FullScreenImageActivity through the application singleton rather than
	 * the Intent.
	 */
	private class imageClickListener implements RichText.OnImageClickListener {

		@Override
		public void imageClicked(Drawable drawable){

			MyApplication.getInstance().setDrawable(drawable);
			Intent intent = new Intent(mContext, FullScreenImageActivity.class);
			QuestionPager.this.startActivity(intent);

		}
	}

	/**
	 * For single choice, checking an option unchecks the others, records it and schedules the next
	 * page, while unchecking removes it. Multi-choice only adds or removes the option. Both paths
	 * refresh the answer status, and every change is then committed to the activity.
	 */
	protected class stateChangeListener implements OptionItem.OnCheckStateChangeListener {

		@Override
		public void onCheckStateChange(int index, boolean state){

			if(question.getType() == 1){

				for(OptionItem optionItem : optionItems){
					if(optionItem.getIndex() != index){
						optionItem.setChecked(false);
					}
				}

				if(state){
					question.addOptionSelect(index);
					QuestionPager.this.getNextQuestionPager();
				}else{
					question.deleteOptionSelect(index);
				}

				QuestionPager.this.setQuestionAnswerStatus();

			}else{

				if(state){
					question.addOptionSelect(index);
				}else{
					question.deleteOptionSelect(index);
				}

				QuestionPager.this.setQuestionAnswerStatus();

			}

			((QuestionActivity) mContext).onCommitSingleQuestion();

		}
	}

}
