/*
 * A serializable holder that bundles a suite id, a last-question id, a time total and four lists
 * (materials, questions, selected answers and chapters) so they can be stored or passed as one
 * object. The constructor and setters keep the given list references without copying them. Getters
 * hand out those same live lists, so the holder and the caller share them. Java serialization
 * throws NotSerializableException if any element in these lists has a class that does not
 * implement Serializable.
 */
package com.garsarel.shangzheng.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ExercisesHistoryQuestionList implements Serializable{

	/**
	 * Changing this value makes data serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8210900649198403672L;
	private int lastQuestionId;
	private int totalTime;
	/**
	 * These empty lists are built first and then replaced by whatever the constructor receives,
	 * null included, so a null argument leaves the field null.
	 */
	private ArrayList<QuestionMaterials> materialList = new ArrayList<QuestionMaterials>();
	private ArrayList<Question> questionList = new ArrayList<Question>();
	private ArrayList<ExercisesHistoryQuestionSelectAnswer> selectAnswerList = new ArrayList<ExercisesHistoryQuestionSelectAnswer>();
	private ArrayList<QuestionChapter> chapterList = new ArrayList<QuestionChapter>();
	private int suiteId;

	public ExercisesHistoryQuestionList(int lastQuestionId,
									    int totalTime,
									    ArrayList<QuestionMaterials> materialList,
									    ArrayList<Question> questionList,
									    ArrayList<ExercisesHistoryQuestionSelectAnswer> selectAnswerList,
									    ArrayList<QuestionChapter> chapterList,
									    int suiteId) {
		
		this.lastQuestionId = lastQuestionId;
		this.totalTime = totalTime;
		this.materialList = materialList;
		this.questionList = questionList;
		this.selectAnswerList = selectAnswerList;
		this.chapterList = chapterList;
		this.suiteId = suiteId;
	}
	
	public int getLastQuestionId() {
		return lastQuestionId;
	}

	public void setLastQuestionId(int lastQuestionId) {
		this.lastQuestionId = lastQuestionId;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public ArrayList<QuestionMaterials> getMaterialList() {
		return materialList;
	}

	public void setMaterialList(ArrayList<QuestionMaterials> materialList) {
		this.materialList = materialList;
	}

	public ArrayList<Question> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(ArrayList<Question> questionList) {
		this.questionList = questionList;
	}

	public ArrayList<ExercisesHistoryQuestionSelectAnswer> getSelectAnswerList() {
		return selectAnswerList;
	}

	public void setSelectAnswerList(
			ArrayList<ExercisesHistoryQuestionSelectAnswer> selectAnswerList) {
		this.selectAnswerList = selectAnswerList;
	}

	public ArrayList<QuestionChapter> getChapterList() {
		return chapterList;
	}

	public void setChapterList(ArrayList<QuestionChapter> chapterList) {
		this.chapterList = chapterList;
	}

	public int getSuiteId() {
		return suiteId;
	}

	public void setSuiteId(int suiteId) {
		this.suiteId = suiteId;
	}
	

	
}
