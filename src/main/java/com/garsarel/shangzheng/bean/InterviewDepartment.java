/*
 * Carries the department list response: an error code, a message and the Department entries.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class InterviewDepartment {
    /**
     * errcode : 0
     * errmsg : 信息
     * departments : [{"status":0,"sn":1,"modify_time":"","create_time":"2017-3-09","suite_count":12,"name":"法学","id":12}]
     */

    public int errcode;
    public String errmsg;
    public ArrayList<Department> departments;
}
