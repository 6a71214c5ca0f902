package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class HomeWorkList {
	/*{
		"errcode": 0, 
		"errmsg": "", 
		"count": 1, 
		"next": null, 
		"previous": null, 
		"results": [			//作业列表
			{
				"id": 1, 
				"name": "666", 
				"create_time": "2014-12-21", 
				"status": 1, 
				"progress": 25, 
				"end_date":"2014-12-21", 
				"delta_message": "..."
				"homework": {
					"id": 1, 
					"modify_time": "2014-12-18", 
					"create_time": "2014-12-17", 
					"status": 1, 
					"course": "1", 
					"name": "图书签到页", 
					"teacher": "1", 
					"end_date": "2014-12-20"
				}	
	 		}

		]
		}			
*/
	public int errcode;
	public String errmsg;
	public ArrayList<ExamHomework> results;
	public int count;
	/**
	 * next and previous are null in the sample, and these String fields keep that null.
	 */
	public String next;
	public String previous;



	@Override
	public String toString() {
		return "HomeWorkList [errcode=" + errcode + ", errmsg=" + errmsg
				+ ", results=" + results + ", count=" + count + ", next="
				+ next + ", previous=" + previous + "]";
	}



	/**
	 * One entry of results: a HomeWork plus the per-entry status, progress and delta_message. As a
	 * non-static inner class it needs an enclosing HomeWorkList to exist.
	 */
	public class ExamHomework {
		public int id;
//		"id": 1, 
//		"name": "666", 
		public String name;
//		"create_time": "2014-12-21", 
		public String create_time;
//		"status": 1, 
		public int status;
//		"progress": 25, 
		public int progress;
//		"end_date":"2014-12-21", 
		public String end_date;
//		"delta_message": "..."
		public String delta_message;
//		"homework": {
//			"id": 1, 
//			"modify_time": "2014-12-18", 
//			"create_time": "2014-12-17", 
//			"status": 1, 
//			"course": "1", 
//			"name": "图书签到页", 
//			"teacher": "1", 
//			"end_date": "2014-12-20"
//		}	
		public HomeWork homework;
	@Override
	public String toString() {
		return "ExamHomework [id=" + id + ", name=" + name + ", create_time="
				+ create_time + ", status=" + status + ", progress="
				+ progress + ", homework=" + homework + ", end_date="
				+ end_date + ", delta_message=" + delta_message + "]";
	}
	}
	
}
