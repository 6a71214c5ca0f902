/*
 * A single numbered answer-card cell: a TextView inside this layout shows the question number, and
 * its background and text color reflect the attached data. render stores the data, sets the
 * 1-based number and picks colors by the data's subtype; applyTheme replays the stored data.
 * Clicks on the inner TextView go to the listener kept by the overridden setOnClickListener.
 */
package com.garsarel.shangzheng.answercard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.view.BaseRelativeLayout;

public class AnswerItem extends BaseRelativeLayout {
	private static final int HEIGHT = DensityUtil.dip2px(45);
	
	private Context mContext; // 全局Context
	private TextView button;
	/**
	 * Set through setOnClickListener and called by the inner TextView's click handler; while it is
	 * null, clicks do nothing.
	 */
	private OnClickListener listener;
	private AnswerItemData data;
	
	public AnswerItem(Context context) {
		super(context);
		mContext = context;
	}

	public AnswerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AnswerItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	private void renderQuestion(AnswerItem.AnswerItemQuestionData data){
		int background = R.drawable.answer_btn_not_answered;
		int textColor = R.color.text_answer_not_answered;
		// Any status other than STATUS_ANSWERED, including the default 0, keeps the not-answered
		// look.
		if(data.getAnswerStatus() == AnswerItemQuestionData.STATUS_ANSWERED){
			background = R.drawable.answer_btn_answered;
			textColor = R.color.text_answer_answered;
		}
		
		button.setBackgroundResource(background);
		button.setTextColor(mContext.getResources().getColor(textColor));
	}
	
	private void renderSolution(AnswerItem.AnswerItemSolutionData data){
		int background = R.drawable.answer_btn_not_answered;
		int textColor = R.color.text_answer_not_answered;
		//注意更新答案的颜色
		if(data.getStatus() == 2){
			background = R.drawable.answer_btn_right;
			textColor = R.color.text_answer_answered;
		}else if(data.getStatus() == 1){
			background = R.drawable.answer_btn_wrong;
			textColor = R.color.text_answer_answered;
		}
		button.setBackgroundResource(background);
		button.setTextColor(mContext.getResources().getColor(textColor));
	}
	
	@Override
	public void applyTheme(){
		// Redraws only after render has stored data, which resolves the drawables and colors
		// again.
		if(data != null)
			render(data);
	}
	
	@Override
	protected void init(Context context, LayoutInflater inflater, AttributeSet attrs){
		super.init(context, inflater, attrs);
		
		View view = inflater.inflate(R.layout.view_answer_item, this);
		setMinimumHeight(HEIGHT);
		
		button = (TextView)view.findViewById(R.id.btn_answer);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onClick(v);
			}
		});
	}
	
	public void render(AnswerCardAdapter adapter, int position){
		render(adapter.getAnswerItemData(position));
	}
	
	public void render(AnswerItem.AnswerItemData data){
		this.data = data;
		
		// The stored index starts at zero, so index 0 is shown as 1.
		String number = String.valueOf(data.getQuestionIndex()+1);
		button.setText(number); //设置Item上的题号
		
		// Data that is not an AnswerItemQuestionData must be an AnswerItemSolutionData, because
		// the else branch casts to it.
		if(data instanceof AnswerItemQuestionData) //设置背景
			renderQuestion((AnswerItemQuestionData)data);
		else
			renderSolution((AnswerItemSolutionData)data);
		
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener){
		this.listener = listener;
	}
	
	// for question item
	public static class AnswerItemData{
		private final int questionIndex;
		private boolean isMarked;
		
		public AnswerItemData(int index){
			this.questionIndex = index;
		}
		
		public int getQuestionIndex(){
			return questionIndex;
		}
		
		public boolean isMarked() {
			return isMarked;
		}

		public void setIsMarked(boolean mark) {
			this.isMarked = mark;
		}
	}
	
	// for question item
	public static class AnswerItemQuestionData extends AnswerItemData{
		public static final int STATUS_NOT_ANSWERED = 0;
		public static final int STATUS_ANSWERED = 1;
		
		/**
		 * Compared against STATUS_ANSWERED in renderQuestion; it starts at STATUS_NOT_ANSWERED
		 * (0).
		 */
		private int answerStatus;
		
		public AnswerItemQuestionData(int index){
			super(index);
		}
		
		public int getAnswerStatus(){
			return answerStatus;
		}
		
		public void setAnswerStatus(int status){
			this.answerStatus = status;
		}
	}
	
	// for solution item
	public static class AnswerItemSolutionData extends AnswerItemData{
		private int status;
		
		public AnswerItemSolutionData(int index){
			super(index);
		}
		
		public int getStatus(){
			return status;
		}
		
		public void setStatus(int status){
			this.status = status;
		}
	}
}
