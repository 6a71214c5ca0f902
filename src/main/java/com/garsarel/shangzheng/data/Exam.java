/*
 * A read-only summary of one exam; every value is fixed in the constructor and exposed only
 * through getters.
 */
package com.garsarel.shangzheng.data;

public class Exam {
	
	private int id;
	private String name;
	private int year;
	private float difficulty;
	private float averageScore;
	private int times;
	
	public Exam(int id,
			    String name,
			    int year,
			    float difficulty,
			    float averageScore,
			    int times) {
		this.id = id;
		this.name = name;
		this.year = year;
		this.difficulty = difficulty;
		this.averageScore = averageScore;
		this.times = times;
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getYear() {
		return year;
	}

	public float getDifficulty() {
		return difficulty;
	}

	public float getAverageScore() {
		return averageScore;
	}

	/**
	 * The int count is returned widened to float, so a count of 12 comes back as 12.0.
	 */
	public float getTimes() {
		return times;
	}

}
