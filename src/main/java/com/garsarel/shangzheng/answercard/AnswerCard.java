/*
 * Lays out answer-card items as a vertical stack of horizontal rows, each item view taken from an
 * AnswerCardAdapter. init records the display width, which setAdapter uses to space the columns.
 * setAdapter rebuilds the whole grid, and notifyDataSetChanged reruns it with the stored adapter,
 * so setAdapter must be called first.
 */
package com.garsarel.shangzheng.answercard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.view.BaseLinearLayout;

public class AnswerCard extends BaseLinearLayout {
	/**
	 * Display width in pixels, read in init; the column gap is computed from this, not from this
	 * view's measured width.
	 */
	private int LINE_WIDTH;
	private static final int PADDING_H = DensityUtil.dip2px(10);
	private static final int PADDING_V = DensityUtil.dip2px(8);
	
	private Context mContext; 	// 全局Context
	private AnswerCardAdapter adapter;	// 接口（所有数据全部通过此接口实现）
	
	public AnswerCard(Context context) {
		super(context);
		mContext = context;
	}

	public AnswerCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AnswerCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void init(Context context, LayoutInflater inflater, AttributeSet attrs){
		super.init(context, inflater, attrs);
		mContext = context;
		
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		LINE_WIDTH = wm.getDefaultDisplay().getWidth();
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void notifyDataSetChanged(){ //整体重建
		setAdapter(this.adapter);
	}
	
	public void setAdapter(AnswerCardAdapter adapter){ //初始化
		this.adapter = adapter;
		
		removeAllViews();	//必须清空前一次的内容
		
		int numColumns = adapter.numColumns();
		// Number of rows, rounded up: 23 items in 5 columns give (23+4)/5 = 5 rows, and the last
		// row holds 3.
		int lines = ((adapter.getCount()+numColumns-1)/numColumns);
		int count = adapter.getCount();
		int index = 0;
		
		int itemWidth = getResources().getDrawable(R.drawable.answer_btn_right).getIntrinsicWidth();
		// The row width left over after the padding and the items is shared among the gaps between
		// columns, taking every item as wide as the answer_btn_right drawable. With a 1080 px
		// display, 20 px side padding, 150 px items and 5 columns: (1080-40-750)/4 = 72 px.
		int innerPadding = (LINE_WIDTH - PADDING_H*2-itemWidth*numColumns)/(numColumns-1);
		for(int i = 0; i < lines; i++){
			//Init the lines of the card
			LinearLayout line = new LinearLayout(getContext());
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setPadding(PADDING_H, PADDING_V, PADDING_H, PADDING_V);
						
			//Add the items into the present line
			for(int j = 0; j < numColumns; j++){
				if(index < count){
					View view = adapter.getView(index, null, line);
					//插入Item
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					// Each row starts at a multiple of numColumns, so the global index tells which
					// item is in the last column; only that item gets no right margin.
					if((index+1) % numColumns != 0)
						params.setMargins(0, 0, innerPadding, 0);
					line.addView(view, params);
					
					index++;
				}
			}
			
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		}
	}
}
