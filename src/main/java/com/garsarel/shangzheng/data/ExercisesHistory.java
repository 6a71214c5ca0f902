/*
 * Immutable record of one past exercise: its id and name, the total and right answer counts, a
 * state code, a difficulty and the modify time as text, all set by the constructor and only read
 * afterwards.
 */
package com.garsarel.shangzheng.data;

/**
 * One exercise of the user's history; state 2 means submitted.
 */
public class ExercisesHistory {

	private int id;
	private String name;
	private int totalNum;
	private int rightNum;
	private int state;
	private float difficulty;
	private String modifyTime;

	/**
	 * Values are stored as given, with no check between them, such as rightNum against totalNum.
	 */
	public ExercisesHistory(int id,
							String name,
							int totalNum,
							int rightNum,
							int state,
							float difficulty,
							String modifyTime) {
		this.id = id;
		this.name = name;
		this.totalNum = totalNum;
		this.rightNum = rightNum;
		this.state = state;
		this.difficulty = difficulty;
		this.modifyTime = modifyTime;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public int getRightNum() {
		return rightNum;
	}

	public int getState() {
		return state;
	}

	public float getDifficulty() {
		return difficulty;
	}

	public String getModifyTime() {
		return modifyTime;
	}
}
