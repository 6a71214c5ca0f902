/*
 * Describes one question suite and the user's progress in it, plus year, attempt count, score and
 * difficulty. status follows the scale of the EXERCISES_HISTORY_STATE constants, from 0 for not
 * started to 2 for finished.
 */
package com.garsarel.shangzheng.bean;

public class Examination {
    /*{
    "status": 1,
    "question_num": 2,
    "qs_id": 6,
    "qs_name": "asda",
    "exercise_id": 0
	}*/
    public static final int EXERCISES_HISTORY_STATE_FINISH		 	 	= 2;
    public static final int EXERCISES_HISTORY_STATE_NOT_FINISH 	= 1;
    public static final int EXERCISES_HISTORY_STATE_NOT_START 	= 0;

    public int 		status;
    public int 		question_num;
    public int 		qs_id;
    public String 	qs_name;
    public int 		exercise_id;

    public int category;

    public int qs_year;
    public int qs_times;
    public float qs_score;
    public float qs_difficulty;


}
