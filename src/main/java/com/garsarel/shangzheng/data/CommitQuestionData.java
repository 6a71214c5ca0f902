/*
 * Records one answered question for submission: its id, a result code, and its own copy of the
 * chosen option indices, which getSelectAnswer turns into letters.
 */
package com.garsarel.shangzheng.data;

import java.util.ArrayList;

public class CommitQuestionData {
	
	private int id;
	private ArrayList<Integer> optionSelect = new ArrayList<Integer>();
	private int answerResult;
	
	public CommitQuestionData(int id,
							 int answerResult,
							 ArrayList<Integer> select) {
		
		this.id = id;
		this.answerResult = answerResult;
		// Copying the elements means later changes to the caller's list do not reach this record;
		// a null list throws NullPointerException.
		optionSelect.addAll(select);
	}
	

	public int getId() {
		return id;
	}


	public ArrayList<Integer> getOptionSelect() {
		return optionSelect;
	}

	public String getSelectAnswer() {

		String answer = "";
		
		// option index 0 -> 'A', 1 -> 'B', ...
		for(Integer i:optionSelect){
			// Letters follow list order, not sorted order: selections [2, 0] give "CA", and an
			// empty selection gives "".
			answer = answer+ String.valueOf((char)(i+65));
		}
		return answer;
	}

	public int getAnswerResult() {
		return answerResult;
	}
	
}
