/*
 * Shows a question found by search on the favourite-question page, so it has the same look and
 * listen-only behaviour.
 */
package com.garsarel.shangzheng.fragment;

import com.garsarel.shangzheng.InterviewSearchQuestionActivity;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;

/**
 * 面试_搜索_题目界面: a found question, shown as a favourite question is (listen-only).
 */
public class InterviewSearchQuestionPager extends InterviewFavoriteQuestionPager {

	public InterviewSearchQuestionPager(InterviewSearchQuestionActivity activity, Question question, PlayerAudioFromNetwork audioFromNetwrok) {
		// The same activity fills two of the parent's parameters, and the parent's int parameter
		// gets 0.
		super(activity, activity, 0, question, audioFromNetwrok);
	}
}
