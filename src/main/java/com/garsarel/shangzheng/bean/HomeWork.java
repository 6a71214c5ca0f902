package com.garsarel.shangzheng.bean;

/**
 * The homework definition nested in HomeWorkList.ExamHomework.homework. course and teacher are ids
 * held as strings.
 */
public class HomeWork {
	/*id": 1,
	"modify_time": "2014-12-18",
	"create_time": "2014-12-17",
	"status": 1,
	"course": "1",
	"name": "图书签到页",
	"teacher": "1",
	"end_date": "2014-12-20"*/
	public int id;
	public String modify_time;
	public String create_time;
	public int status;
	public String course;
	public String name;
	public String teacher;
	public String end_date;
}
