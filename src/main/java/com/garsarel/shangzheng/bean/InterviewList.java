/*
 * Carries the interview suite list response: an error code, a message and Interview entries with
 * year, department and province.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class InterviewList {
    /**
     * errcode : 0
     * errmsg :
     * suites : [{"status":0,"year":0,"department":"招聘单位","create_time":"2017-05-11","modify_time":"modify_time","id":5,"name":"考试名称","province":"招生省份"}]
     */

    public int errcode;
    public String errmsg;
    public ArrayList<Interview> suites;
}
