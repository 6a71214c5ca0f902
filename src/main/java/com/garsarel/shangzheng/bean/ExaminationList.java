package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class ExaminationList {
	/*{
    "count": 2, 专题总数
    "errcode": 0,   错误码
    "errmsg": ""
    "questionsuites": [{ 专题列表
	            "status": 1,  做题情况 0 从来没做过  1.做过但没做完 2.做完
	            "question_num": 2,  题目总数
	            "qs_id": 6,   专题ID
	            "qs_name": "asda", 专题名称
	            "exercise_id": 0  做题记录ID （status=1时才有）
	        }]  
	}*/
	public int 		count;
	public int 		errcode;
	public String 	errmsg;
	public ArrayList<Examination> questionsuites;
}
