/*
 * Fragment that shows a fixed title and tip. Both strings come from the constructor and are
 * written into two TextViews when the view is inflated.
 */
package com.garsarel.shangzheng.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsarel.shangzheng.R;

public class ExamQuestionTip extends BaseFragment {

	private View mBaseView;
	private TextView questionTitle;
	private TextView questionTip;
	
	private String title;
	private String tip;
	private Context mContext;
	public ExamQuestionTip(String title,String tip) {
		this.title=title;
		this.tip=tip;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_question_tip,
				container, false);
		initView();
		return mBaseView;
	}

	private void initView() {

		questionTitle=(TextView)mBaseView.findViewById(R.id.question_title);
		questionTitle.setText(title);
		
		questionTip=(TextView)mBaseView.findViewById(R.id.question_tip);
		questionTip.setText(tip);
	}

	/**
	 * Nothing to refresh here, because both texts are set once in onCreateView and never change.
	 */
	@Override
	protected void lazyLoad() {
	}

}
