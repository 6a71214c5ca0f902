package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class CourseList {
	/*{
		"errcode": 0, 
		"errmsg": "",
	 	"results": [                        //results变量是课程列表
					{	
						"id": 1,                        //课程id
						"title": "python",              //单个课程
						"start_date": "",               //开始
						"end_date": "2014-12-18",       //结束
						"duration": 2,                  //天数
						"course_image": "---",          //图片URL
						"description": "..",            //描述
						"url": "http://---",            //链接
						"price": 12.00                  //价格
					}
					]
	*/

	public int errcode;
	/**
	 * In the samples errcode 0 comes with an empty errmsg. Callers need to check errcode before
	 * they read results.
	 */
	public String errmsg;
	public ArrayList<Course> results;
	@Override
	public String toString() {
		return "CourseList [errcode=" + errcode + ", errmsg=" + errmsg
				+ ", results=" + results + "]";
	}

}
