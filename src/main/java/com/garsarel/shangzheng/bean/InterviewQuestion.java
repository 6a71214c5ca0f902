/*
 * Carries the questions of one interview exam: an error code, a message, the exam id as a String
 * and the Question entries.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class InterviewQuestion {
    /**
     * errcode : 0
     * errmsg : 信
     * exam_id : 1
     * questions : [{"answer_audio":"","is_favorite":1,"category":1,"create_time":"2014-12-14","solution":"","year":"2017","id":3,"modify_time":"2014-12-14","content":"我是问题","suite_name":"专题名字","year1":"2017","suite":"222"}]
     */
    public int errcode;
    public String errmsg;
    public String exam_id;
    public ArrayList<Question> questions;

}
