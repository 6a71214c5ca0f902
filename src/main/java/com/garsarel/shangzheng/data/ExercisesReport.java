/*
 * A result summary for one exercise submission. It is built through one of two constructors, which
 * differ only in whether a chapter list is supplied. Chapters, suite id and title can be set again
 * afterwards. The list fields hold the caller's references, not copies.
 */
package com.garsarel.shangzheng.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExercisesReport implements Parcelable {

	/**
	 * Nothing ties totalNum to rightNum plus wrongNum; each count is stored exactly as it is
	 * passed in.
	 */
	private int totalNum;
	private int rightNum;
	private int wrongNum;
	private float difficulty;
	private String submitTime;
	private ArrayList<Answer> answerList;
	private ArrayList<QuestionChapter> chapterList;
	private int questionSuiteId;
	private String questionTitle;

	/**
	 * Leaves every count and the difficulty at 0 and every reference null.
	 */
	public ExercisesReport()
	{
		
	}
	
	
	public ExercisesReport(int totalNum,
						   int rightNum,
						   int wrongNum,
						   float difficulty,
						   String submitTime,
						   ArrayList<Answer> answerList,
						   ArrayList<QuestionChapter> chapterList,
						   int questionSuiteId,
						   String questionTitle) {
		this.totalNum = totalNum;
		this.rightNum = rightNum;
		this.wrongNum = wrongNum;
		this.difficulty = difficulty;
		this.submitTime = submitTime;
		// The caller's list is stored as is, so later edits to it show through getAnswerList.
		this.answerList = answerList;	
		this.chapterList = chapterList;
		this.questionSuiteId = questionSuiteId;
		this.questionTitle = questionTitle;
	}
	
	/**
	 * Matches the full constructor except that chapterList stays null until setChapterList is
	 * called, so readers of getChapterList must handle null.
	 */
	public ExercisesReport(int totalNum,
			   int rightNum,
			   int wrongNum,
			   float difficulty,
			   String submitTime,
			   ArrayList<Answer> answerList,
			   int questionSuiteId,
			   String questionTitle) {
			this.totalNum = totalNum;
			this.rightNum = rightNum;
			this.wrongNum = wrongNum;
			this.difficulty = difficulty;
			this.submitTime = submitTime;
			this.answerList = answerList;	
			this.questionSuiteId = questionSuiteId;
			this.questionTitle = questionTitle;
	}

	
	public int getTotalNum() {
		return totalNum;
	}

	public int getRightNum() {
		return rightNum;
	}

	public int getWrongNum() {
		return wrongNum;
	}

	public float getDifficulty() {
		return difficulty;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public ArrayList<Answer> getAnswerList() {
		return answerList;
	}

	public ArrayList<QuestionChapter> getChapterList() {
		return chapterList;
	}

	public void setChapterList(ArrayList<QuestionChapter> chapterList) {
		this.chapterList = chapterList;
	}
	
	/**
	 * Returning 0 declares that the parcel carries no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public int getQuestionSuiteId() {
		return questionSuiteId;
	}

	public void setQuestionSuiteId(int questionSuiteId) {
		this.questionSuiteId = questionSuiteId;
	}


	public String getQuestionTitle() {
		return questionTitle;
	}


	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

}
