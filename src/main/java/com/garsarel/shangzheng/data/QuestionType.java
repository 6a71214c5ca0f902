/*
 * Holds one entry of a question-type list as Network parses it, with count 0 when the reply gives
 * none. Network keeps the server's order, so a caller that wants the types by id must sort the
 * list itself.
 */
package com.garsarel.shangzheng.data;

/**
 * A question type of the practice tree. The id places it: id/10000 is its group, and an id
 * with id%100 == 0 is a row of that group. Types sort by ascending id.
 */
public class QuestionType implements Comparable<QuestionType> {

	private int id;
	private String name;
	private int count;

	public QuestionType(int id, String name, int count) {
		this.id = id;
		this.name = name;
		this.count = count;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The number of the user's questions of this type (wrong or favourite ones), where a list
	 * gives it.
	 */
	public int getCount() {
		return count;
	}

	@Override
	public int compareTo(QuestionType other) {
		// Compares the ids directly instead of subtracting them; for example, 10000 against 50000
		// gives -1, and equal ids give 0.
		return id < other.id ? -1 : (id == other.id ? 0 : 1);
	}
}
