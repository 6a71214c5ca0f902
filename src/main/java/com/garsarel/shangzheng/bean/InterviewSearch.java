/*
 * Carries the results of an interview question search: an error code, a message, a count and the
 * matching Question entries.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class InterviewSearch {
    /**
     * errcode : 0
     * errmsg : 信息
     * questions : [{"status":0,"content":"分析这段话的依据","category":"1","province":0,"create_time":"2014-12-04","modify_time":"2014-12-04","oral":"","id":1,"solution":"一，2","normal":"","year":"1999","suite":"1"}]
     * count : 1
     */

    public int errcode;
    public String errmsg;
    /**
     * Reported apart from questions; nothing here ties it to the list size.
     */
    public int count;
    public ArrayList<Question> questions;
}
