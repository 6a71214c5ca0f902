package com.garsarel.shangzheng.bean;

public class MessageDetails {

	/*{
		id                                  #消息ID
		content_type_name                   #消息模型名称
		text                                #消息主题
		create_time                         #消息创建时间
		modify_time                          #消息更新时间
		status                               #状态
		is_read                                #是否已被读
	 	user                                #用户
	}*/
	public int 		id;
	public String 	content_type_name;
	public String 	text;
	public String 	create_time;
	public String 	modify_time;
	public int 		status;
	public boolean 	is_read;
	public String 	user;
	public String 	content_type;
	/**
	 * object_id is a String here but an int in MessageList.Message.
	 */
	public String 	object_id;
}
