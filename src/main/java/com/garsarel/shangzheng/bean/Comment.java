package com.garsarel.shangzheng.bean;

import java.io.Serializable;

/**
 * One comment on a question. exam and question are held as strings, though the sample shows exam
 * as a number.
 */
public class Comment implements Serializable {

	/*"exam": 3, 专题编号
	 "content": "有点难", 解析
	 "rank": 3, 评分， 1-3的评分   2星
	 "question": "3", 题目编号
	 "id": 111, 评论编号
	 "modify_time": "2017-5-1"*/
//	{"id": 22, "content": "测试!!!", "rank": 3, "exam": 1, "modify_time": "2014-12-18", "question": 1 }
	public int id;
	public String content;			//	"content": "有点难", 
	public int rank;				//	"rank": 3, 
	public String exam;				//	"exam": 3, 
	public String modify_time;		//	"modify_time": "2017-5-1"
	public String question;			//	"question": "3", 题目编号
	
}
