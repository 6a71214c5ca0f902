/*
 * A Question extended with the correct answer, two analysis texts, a reference and answering
 * statistics. All of these are set once by the constructor and exposed only through getters. It
 * inherits the base class's selection list and favor flag, so a solution can still track picks
 * made against it.
 */
package com.garsarel.shangzheng.data;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionSolution extends Question implements Serializable{ 
		
	/**
	 * Java checks this value separately from Question's, so changing either one stops older
	 * serialized data of this class from being read back.
	 */
	private static final long serialVersionUID = 2L;
	private String answer;//正确答案
	private String solution;//答案分析
	private String solutionSz;//答案分析
	private String reference;//参考材料
	private int times;//答题次数
	private float accuracy;//正确率（0~1）
	private String error;//错误答案
	private int time;//答题花费时间（秒）

	public QuestionSolution(int id,
						 String title,
						 ArrayList<String> option,
						 int type,
						 int materialId,
						 int classify,
						 int index,
						 String answer,
						 String solution,
						 String solutionSz,
						 String reference,
						 int times,
						 float accuracy,
						 String error,
						 int time) {
		
		// The base constructor fills the shared question fields and leaves the selection list
		// empty, so a new solution has nothing selected until addOptionSelect is called.
		super(id,title,option,type,materialId);

		this.answer = answer;
		this.solution = solution;
		this.solutionSz = solutionSz;
		this.reference = reference;
		this.times = times;
		this.accuracy = accuracy;
		this.error = error;
		this.time = time;
		
	}


	public String getAnswer() {
		return answer;
	}

	public String getSolution() {
		return solution;
	}
	
	public String getSolutionSz() {
		return solutionSz;
	}

	public String getReference() {
		return reference;
	}

	public int getTimes() {
		return times;
	}

	public int getTime() {
		return time;
	}


	public float getAccuracy() {
		return accuracy;
	}


	public String getError() {
		return error;
	}


}
