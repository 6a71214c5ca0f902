/*
 * One point of the radar chart, made by Network from each item of the reply's data array, where
 * both id and value are required.
 */
package com.garsarel.shangzheng.data;

/**
 * One score of the ability radar: the id of a top-level question type (10000 to 50000) and the
 * user's score on it.
 */
public class Radar {

	private int id;
	private int value;

	public Radar(int id, int value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public int getValue() {
		return value;
	}
}
