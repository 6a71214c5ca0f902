package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

/*
{
	"errcode": 0, 
	"errmsg": "", 
	"results": [
		{
			"id": 1, 
			"title": "pthon", 
			"start_date": "", 
			"end_date": "2014-12-18", 
			"duration": 2, 
			"course_image": "---", 
			"description": "..", 
			"url": "http://---", 
			"price": 12.00, 
			"teachers": [
				{
					"id": 1, 
					"username": "admin", 
					"u_nick": "admin", 
					"avatar": "/system/avatar/1617926"
				}
			], 
			"students": [
				{
					"id": 1, 
					"username": "admin", 
					"u_nick": "admin", 
					"avatar": "/system/avatar/1617926"
				}
			]
		}
	]
}
*/

public class Course {

	/**
	 * One course in CourseList.results. Teachers and students share the User shape, and the field
	 * names mirror the JSON keys above.
	 */
	public int id;
	public String title;
	public String start_date;
	public String end_date;
	public int duration;
	public String course_image;
	public String description;
	public String url;
	/**
	 * Held as a String, while the sample gives a number such as 12.00.
	 */
	public String price;
	public ArrayList<User> teachers;
	public ArrayList<User> students;
	@Override
	public String toString() {
		return "Course [id=" + id + ", title=" + title + ", start_date="
				+ start_date + ", end_date=" + end_date + ", duration="
				+ duration + ", course_image=" + course_image
				+ ", description=" + description + ", url=" + url + ", price="
				+ price + ", teachers=" + teachers + ", students=" + students
				+ "]";
	}
	
	
}
