package com.garsarel.shangzheng.bean;

public class MessageInfo {
	/*{
		id                                  #消息ID
		question                            #试题
		text                                #消息主题
		exam                                #专题
		create_time                         #消息创建时间
		modify_time                          #消息更新时间
		status                               #状态
		is_read                                #是否已被读
	}*/
	public int 		id;
	/**
	 * Holds the whole Question object, not just its id.
	 */
	public Question question;
	public String 	text;
	public String 	exam_id;
	public String 	create_time;
	public String 	modify_time;
	public int	 	status;
	public boolean 	is_read;
}
