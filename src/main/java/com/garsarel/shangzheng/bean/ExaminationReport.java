package com.garsarel.shangzheng.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商政考试动态报告
 */


public class ExaminationReport implements Serializable{

	/**
	 * @param answer_result 答题结果集合
	 *										q_result 答案结果(0,1,2,3代表ABCD,4表示未答题)
	 *										q_id 题号
	 *										q_answer 用户答案
	 * @param avg_score 班级分数
	 * @param chapters 章节集合
	 *								c_id 章节id
	 *								c_name 章节名称
	 *								c_count 章节题目总数
	 * @param difficulty 难度
	 * @param rank 班级排名
	 * @param score 分数
	 * @param submit_time 提交时间
	 * @param title 标题
	 * @param total_num 题目总数
	 * @param total_score 总分单
	 * @param wrong_num 做错题数
	 * @param total_exercise_times 做题次数
	 * @param right_num 做对数
	 */

	public int errcode;
	public String errmsg;
	/**
	 * Changing this value breaks reading reports that were already serialized. AnswerResult and
	 * Chapters are Serializable too, so the whole report can be serialized.
	 */
	private static final long serialVersionUID = 1L;
	public ArrayList<AnswerResult> answer_result;
	public float avg_score;
	public ArrayList<Chapters> chapters;
	public float difficulty;
	public int rank;
	public float score;
	public String submit_time;
	public String title;
	public int total_num;
	public float total_score;
	public int wrong_num;
	public int total_exercise_times;
	public int right_num;
	public int qs_id;

}
