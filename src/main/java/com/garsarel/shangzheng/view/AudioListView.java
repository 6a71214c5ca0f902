/*
 * A vertical list with a title TextView followed by rows of AudioView items, three to a row. The
 * constructor reads the title's text, size, colour, background and margins from XML attributes,
 * then initData builds the title view and the shared layout parameters. setAudioList groups the
 * answers into rows of three and rebuilds every child. Clicks on any AudioView are passed to the
 * listener registered through setOnAudioClickListener. The context must be an Activity, because it
 * is cast and used for the screen width.
 */
package com.garsarel.shangzheng.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.bean.Answer;
import com.garsarel.shangzheng.utils.DensityUtil;

import java.util.ArrayList;

/**
 * @Description: 音频列表
 */
public class AudioListView extends LinearLayout implements View.OnClickListener {
	private String title;
	private float titleWidth;
	private float titleHeigth;
	private float titleMargin;
	private float titleMarginTop;
	private float titleMarginRight;
	private float titleMarginLeft;
	private float titleMarginBottom;
	private int titleBackground;
	private float titleSize;
	private int titleColor;
	private TextView titleView;
	private Activity mActivity;
	private LinearLayout.LayoutParams param;
	private LinearLayout.LayoutParams mAudioViewParams;
	/**
	 * Rows of up to three answers; this list is reused and cleared on each setAudioList call
	 * rather than replaced.
	 */
	private ArrayList<ArrayList<Answer>> superUrls;
	public AudioListView(Context context) {
		this(context, null);
	}

	public AudioListView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public AudioListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AudioListView);
		title = mTypedArray.getString(R.styleable.AudioListView_title);
		titleBackground = mTypedArray.getResourceId(R.styleable.AudioListView_titleBackground, -1);
		titleWidth = mTypedArray.getDimension(R.styleable.AudioListView_titleWidth, 0);
		titleHeigth = mTypedArray.getDimension(R.styleable.AudioListView_titleHeight, 0);
		titleMargin = mTypedArray.getDimension(R.styleable.AudioListView_titleMargin, 0);
		titleMarginTop = mTypedArray.getDimension(R.styleable.AudioListView_titleMarginTop, 0);
		titleMarginLeft = mTypedArray.getDimension(R.styleable.AudioListView_titleMarginLeft, 0);
		titleMarginRight = mTypedArray.getDimension(R.styleable.AudioListView_titleMarginRight, 0);
		titleMarginBottom = mTypedArray.getDimension(R.styleable.AudioListView_titleMarginBottom, 0);
		
		// Read with getInt, not as a dimension, and applied as sp in initData; it defaults to 16.
		titleSize = mTypedArray.getInt(R.styleable.AudioListView_titleSize, 16);
		titleColor = mTypedArray.getColor(R.styleable.AudioListView_titleColor, Color.BLACK);
		// A non-Activity context throws ClassCastException here.
		mActivity = (Activity) context;
		initData();
	}

	private void initData() {
		param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mAudioViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleView = new TextView(mActivity);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		// A titleWidth or titleHeight of 0 or less, which is also the default when the attribute
		// is absent, means WRAP_CONTENT.
		int width = LayoutParams.WRAP_CONTENT;
		if (titleWidth > 0)
			width = (int) titleWidth;
		int heigth = LayoutParams.WRAP_CONTENT;
		if (titleHeigth > 0)
			heigth = (int) titleHeigth;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, heigth);
		params.setMargins((int) titleMarginLeft, (int) titleMarginTop,
				(int) titleMarginRight, (int) titleMarginBottom);
		titleView.setLayoutParams(params);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(titleColor);
		// A value of -1 is the default when no titleBackground attribute is given, and the
		// background is left unset.
		if (titleBackground > -1)
			titleView.setBackgroundResource(titleBackground);
		titleView.setText(title);
		
		// spread three 52dp items per row evenly across the screen width
		int width1 = (mActivity.getWindowManager().getDefaultDisplay().getWidth()-DensityUtil.dip2px(52)*3) / 6;
		// Each item gets this margin on both sides, six in total per row, hence the division by 6.
		// For example, a 1080 px screen at density 3 has 52dp = 156 px, so (1080 - 468) / 6 = 102
		// px per side.
		mAudioViewParams.setMargins(width1, 0, width1, 0);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setAudioList(ArrayList<Answer> mAnswers){
		initAudioView(initUrl(mAnswers));
	}
	
	/**
	 * For example, 7 answers give rows [0,1,2], [3,4,5] and [6]; the second check adds the final
	 * partial row. An empty list gives no rows.
	 */
	private ArrayList<ArrayList<Answer>> initUrl(ArrayList<Answer> mAnswers) {
		if(superUrls==null){
			superUrls = new ArrayList<ArrayList<Answer>>();
		}else{
			superUrls.clear();
		}
		ArrayList<Answer> chalidUrl = null;
		for (int i = 0; i < mAnswers.size(); i++) {
			if (i % 3 == 0)
				chalidUrl = new ArrayList<Answer>();
			chalidUrl.add(mAnswers.get(i));
			if ((i + 1) % 3 == 0 && (i + 1) / 3 > 0) {
				superUrls.add(chalidUrl);
			}
			if (i == mAnswers.size() - 1 && (i + 1) % 3 != 0) {
				superUrls.add(chalidUrl);
			}
		}
		return superUrls;
	}
	
	private void initAudioView(ArrayList<ArrayList<Answer>> superUrls){
		// Clearing all views and then re-adding the title lets repeated setAudioList calls replace
		// the rows instead of stacking them.
		removeAllViews();
		addView(titleView);
		if (superUrls != null) {
			for (int i = 0; i < superUrls.size(); i++) {
				LinearLayout ll = new LinearLayout(getContext());
				ll.setLayoutParams(param);
				ll.setPadding(0, DensityUtil.dip2px(22), 0, 0);
				for (int j = 0; j < superUrls.get(i).size(); j++) {
					AudioView mAudioView = new AudioView(mActivity);
					// Scaled by 1000 because AudioView.setTime takes milliseconds; its formatter
					// divides by 1000 again for display.
					mAudioView.setTime(superUrls.get(i).get(j).duration*1000);
					mAudioView.setPath(superUrls.get(i).get(j).content_audio);
					// setDaty splits on "T" and drops the first two characters, so modify_time
					// must be non-null and have at least two characters before any T.
					mAudioView.setDaty(superUrls.get(i).get(j).modify_time);
					mAudioView.setOnClickListener(this);
					// Every item shares the one mAudioViewParams instance, so all of them get the
					// same margins.
					mAudioView.setLayoutParams(mAudioViewParams);
					ll.addView(mAudioView);
				}
				addView(ll);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only AudioView sources are forwarded; with no listener set, clicks are ignored.
		if(v instanceof AudioView && mOnAudioClickListener!=null){
			mOnAudioClickListener.OnAudioClick((AudioView)v);
		}
		
	}
	
	private OnAudioClickListener mOnAudioClickListener;
	
	public void setOnAudioClickListener(OnAudioClickListener listener){
		this.mOnAudioClickListener = listener;
	}
	
	public interface OnAudioClickListener{
		void OnAudioClick(AudioView mAudioView);
	}
}
