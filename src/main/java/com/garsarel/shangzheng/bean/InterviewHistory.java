/*
 * Carries the user's interview practice history: an error code, a message, a count and the exam
 * records, each with an id, name, user, status and timestamps.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class InterviewHistory {
    /**
     * errcode : 0
     * errmsg :
     * count : 6
     * exams : [{"create_time":"2017-04-22","user":"user01","status":0,"modify_time":"2017-04-18","id":50,"name":"练习51"}]
     */

    public int errcode;
    public String errmsg;
    /**
     * Set on its own; nothing here ties it to the size of exams.
     */
    public int count;
    public ArrayList<History> exams;

    public class History {
        /**
         * create_time : 2017-04-22
         * user : user01
         * status : 0
         * modify_time : 2017-04-18
         * id : 50
         * name : 练习51
         */

        public String create_time;
        public String user;
        public int status;
        public String modify_time;
        public int id;
        public String name;
    }
}
