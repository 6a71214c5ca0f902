/*
 * Holds one question's result: its id, the user's answer and a result code.
 */
package com.garsarel.shangzheng.bean;

import java.io.Serializable;

public class AnswerResult  implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public String q_answer;
	
	public int q_result;
	
	public int q_id;

}
