package com.garsarel.shangzheng.bean;

/**
 * Used for both Course.teachers and Course.students.
 */
public class User {

	public int id;
	public String username;
	public String u_nick;
	public String avatar;
	/**
	 * @param id 用户的id
	 * @param username 用户名
	 * @param u_nick	用户的昵称
	 * @param avatar	用户的头像
	 */

}
