package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class MessageList {
	/*{
		errcode:
		errmsg:
		messages:[{
			id                                  #消息ID
			content_type_name                   #消息模型名称
			text                                #消息主题
			create_time                         #消息创建时间
			modify_time                          #消息更新时间
			status                               #状态
			is_read                                #是否已被读
			object_id                            #消息关联的主键ID
	 		user                                #用户
		}]

	*/
	public int errcode;
	public String errmsg;
	public ArrayList<Message> messages;
	
	
	/**
	 * A message entry with the same fields as MessageDetails, except that object_id is an int
	 * here.
	 */
	public class Message{
		public int 		id;
		public String 	content_type_name;
		public String 	text;
		public String 	create_time;
		public String 	modify_time;
		public int 		status;
		public boolean 	is_read;
		public int 		object_id;
		public String 	user;
		public		String 	content_type;
	}
	
}
