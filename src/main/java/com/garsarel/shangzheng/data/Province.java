/*
 * A read-only province record whose four values are set by the constructor and exposed only
 * through getters.
 */
package com.garsarel.shangzheng.data;

public class Province{

	private int id;
	private int examCount;
	private float difficulty;
	private String name;

	public Province(int id, int examCount, float difficulty, String name){
		this.id = id;
		this.examCount = examCount;
		this.difficulty = difficulty;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getExamCount() {
		return examCount;
	}

	public float getDifficulty() {
		return difficulty;
	}

	public String getName() {
		return name;
	}
	
}
