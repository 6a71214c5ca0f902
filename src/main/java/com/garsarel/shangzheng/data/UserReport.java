/*
 * Immutable value object holding eleven int statistics for one user report. The constructor sets
 * every field once, and the getters only read them back, with no validation or derived values.
 */
package com.garsarel.shangzheng.data;

public class UserReport {

	private int totalUserNum;
	private int exerciseDay;
	private int exerciseTime;
	private int exerciseCount;
	private int answerCount;
	private int correctCount;
	private int maxQuestionCount;
	private int countrankIndex;
	private int forecastScore;
	private int maxForecastScore;
	private int scoreRankIndex;
	
	/**
	 * Arguments are assigned in declaration order, so callers must pass them positionally exactly
	 * as listed. All parameters are int, so swapping two of them still compiles.
	 */
	public UserReport(int totalUserNum, int exerciseDay, int exerciseTime, int exerciseCount, int answerCount, int correctCount,
			int maxQuestionCount, int countrankIndex, int forecastScore, int maxForecastScore, int scoreRankIndex) {
			this.totalUserNum = totalUserNum;
			this.exerciseDay = exerciseDay;
			this.exerciseTime = exerciseTime;
			this.exerciseCount = exerciseCount;
			this.answerCount = answerCount;
			this.correctCount = correctCount;
			this.maxQuestionCount = maxQuestionCount;
			this.countrankIndex = countrankIndex;
			this.forecastScore = forecastScore;
			this.maxForecastScore = maxForecastScore;
			this.scoreRankIndex = scoreRankIndex;
	}

	public int getTotalUserNum() {
		return totalUserNum;
	}

	public int getExerciseDay() {
		return exerciseDay;
	}

	public int getExerciseTime() {
		return exerciseTime;
	}

	public int getExerciseCount() {
		return exerciseCount;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public int getMaxQuestionCount() {
		return maxQuestionCount;
	}

	/**
	 * The getter's name is camel-cased differently from the field countrankIndex that it returns;
	 * both name the same value.
	 */
	public int getCountRankIndex() {
		return countrankIndex;
	}

	public int getForecastScore() {
		return forecastScore;
	}

	public int getMaxForecastScore() {
		return maxForecastScore;
	}

	public int getScoreRankIndex() {
		return scoreRankIndex;
	}
	
}
