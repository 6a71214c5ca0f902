/*
 * A serializable Question that also carries a classify code and an index, both fixed at
 * construction.
 */
package com.garsarel.shangzheng.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamQuestion extends Question implements Serializable{ 
	
	private static final long serialVersionUID = -1536260938303074952L;

	private int index;
	
	private int classify;
	
	public ExamQuestion(int id,
			 String title,
			 ArrayList<String> option,
			 int type,
			 int materialId,
			 int classify,
			 int index) {
		
		// The base constructor leaves the selection list empty and the favor flag 0, so a new
		// instance starts with nothing selected.
		super(id,title,option,type,materialId);

		this.index = index;
		this.classify = classify;
	}

	
	public int getIndex() {
		return index;
	}

	
	public int getClassify() {
		return classify;
	}

}
