/*
 * Holds one material parsed from a reply's materials array. Questions point at it through their
 * material id, which Network reads as 0 when a question has none.
 */
package com.garsarel.shangzheng.data;

import java.io.Serializable;

/**
 * A reading material (HTML) that one or more questions refer to by its id.
 */
public class QuestionMaterials implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String content;

	public QuestionMaterials(int id, String content) {
		this.id = id;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
