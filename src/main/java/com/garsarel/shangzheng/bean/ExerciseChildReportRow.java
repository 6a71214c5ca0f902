/*
 * Holds the statistics for one question type in an exercise report: the total, answered and right
 * counts, the correct rate and the summed duration.
 */
package com.garsarel.shangzheng.bean;

public class ExerciseChildReportRow{

   /* "num_total": 2,
            "num_answer": 2,
            "correct_rate": 1.0, 正确率
            "sum_duration": 30,
            "question_type_id": 2, 题型id  单选,不定项（多选）...
            "question_type_name": "不定项"*/
    public int 		num_total; // 总题目
    public int 		num_answer; // 做了多少
    public float 	correct_rate; //正确率
    public int 		sum_duration;
    public int 		question_type_id; // 题目类型
    public String 	question_type_name; // 题目类型Name
    public int		num_right;
    /**
     * toString leaves out num_right, so logged rows do not show it.
     */
    @Override
    public String toString() {
        return "ExerciseChildReportRow [num_total=" + num_total + ", num_answer=" + num_answer
                + ", correct_rate=" + correct_rate + ", sum_duration=" + sum_duration
                + ", question_type_id=" + question_type_id + ", question_type_name="
                + question_type_name + "]";
    }

}
