package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

/**
 * 商政考试详情
 */


public class ExaminationDetai {

    /** @param errcode 错误码
     * @param errmsg 错误消息
     * @param data 数据*/

	public int errcode;
	public String errmsg;
	/**
	 * These rows can be ordered by question_type_id through ExerciseReportRow.compareTo.
	 */
	public ArrayList<ExerciseReportRow> data;

}
