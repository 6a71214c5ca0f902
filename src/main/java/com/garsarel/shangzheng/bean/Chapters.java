/*
 * Describes one chapter in a report: its id, its name and its question count.
 */
package com.garsarel.shangzheng.bean;

import java.io.Serializable;

public class Chapters implements Serializable {

	public String c_name;
	public int c_count;
	public int c_id;
	private static final long serialVersionUID = 1L;

}
