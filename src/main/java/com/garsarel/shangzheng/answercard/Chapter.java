/*
 * Holds one answer-card chapter's name, description, time, score, question count and optional
 * values. The pager's delegate reads the name as the chapter title and questionCount as the number
 * of cells the chapter gets.
 */
package com.garsarel.shangzheng.answercard;

import com.garsarel.shangzheng.view.BaseData;

public class Chapter extends BaseData implements IChapter {
	private String name;
	private String desc;
	private int time;
	private int score;
	private int questionCount;
	private int[] optionals;

	public Chapter() {
		
	}

	/**
	 * Copies the name, description, time, score and question count; optionals is not copied, so in
	 * the new chapter it stays null.
	 */
	public Chapter(Chapter c){
		this.name = c.name;
		this.desc = c.desc;
		this.time = c.time;
		this.score = c.score;
		this.questionCount = c.questionCount;
	}
	
	public String getDesc() {
		return desc;
	}
	public String getName() {
		return name;
	}
	public int[] getOptionals() {
		return optionals;
	}
	public int getQuestionCount(){
		return questionCount;
	}
	public int getScore() {
		return score;
	}
	public int getTime() {
		return time;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOptionals(int[] optionals) {
		this.optionals = optionals;
	}
	public void setQuestionCount(int count){
		this.questionCount = count;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setTime(int time) {
		this.time = time;
	}
	
	@Override
	public String toString() {
		return "Chapter [name=" + name + ", desc=" + desc + ", time=" + time
				+ ", score=" + score + ", questionCount=" + questionCount +  "]";
	}
}
