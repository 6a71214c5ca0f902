package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

/**
 * Raw Comparable, so compareTo takes Object and casts. Any other type throws ClassCastException.
 */
public class ExerciseReportRow implements Comparable{

    public int 		num_total; // 总题目
    public int 		num_answer; // 做了多少
    public float 	correct_rate; //正确率
    public int 		sum_duration;
    public int 		question_type_id; // 题目类型
    public String 	question_type_name; // 题目类型Name
    public int 		num_right;
    public ArrayList<ExerciseChildReportRow> exerciseReportRow;
    @Override
    public String toString() {
        return "ExerciseReportRow [num_total=" + num_total + ", num_answer=" + num_answer
                + ", correct_rate=" + correct_rate + ", sum_duration=" + sum_duration
                + ", question_type_id=" + question_type_id + ", question_type_name="
                + question_type_name + ", exerciseReportRow=" + exerciseReportRow + "]";
    }


    /**
     * Sorts by question_type_id in ascending order. The result is 1 when this id is larger, 0 when
     * the ids are equal, and -1 otherwise.
     */
    @Override
    public int compareTo(Object other) {
        ExerciseReportRow exerciseReportRow = (ExerciseReportRow)other;
        int result = -1;
        if (question_type_id > exerciseReportRow.question_type_id){
            result = 1;
        } else if (question_type_id == exerciseReportRow.question_type_id){
            result = 0;
        }
        return result;
    }

}
