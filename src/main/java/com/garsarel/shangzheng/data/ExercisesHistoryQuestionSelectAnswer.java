/*
 * Holds one saved answer of an unfinished exercise. Network builds one from each item of the
 * reply's answers array and passes it on inside ExercisesHistoryQuestionList; it is serializable
 * so it can travel with that list.
 */
package com.garsarel.shangzheng.data;

import java.io.Serializable;

/**
 * The option letters (such as "AC"; empty when unanswered) saved for one question of an
 * unfinished exercise.
 */
public class ExercisesHistoryQuestionSelectAnswer implements Serializable {

	private static final long serialVersionUID = 1L;
	private int questionId;
	private String questionAnswer;

	public ExercisesHistoryQuestionSelectAnswer(int questionId, String questionAnswer) {
		this.questionId = questionId;
		this.questionAnswer = questionAnswer;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String getQuestionAnswer() {
		return questionAnswer;
	}
}
