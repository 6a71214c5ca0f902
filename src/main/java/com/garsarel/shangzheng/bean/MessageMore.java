/*
 * Reports whether more messages remain, along with an error code and message.
 */
package com.garsarel.shangzheng.bean;

public class MessageMore {
	/*{
		errcode:
		errmsg:
		has_more: 
	} */
	public int 		errcode;
	public String 	errmsg;
	public boolean	has_more;
}
