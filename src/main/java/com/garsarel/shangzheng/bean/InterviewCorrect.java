/*
 * Carries the user's interview answers along with an error code and message. Each answer holds its
 * question, status, text content, audio path and a correcting flag. The outer class and Correct
 * are both Serializable, so the whole response can be serialized.
 */
package com.garsarel.shangzheng.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InterviewCorrect implements Serializable {
    /**
     * errcode : 0
     * errmsg : 信
     * answers : [{"question":{"status":0,"content":"分析这段话的依据","province":0,"years":"1999","suite":"222","id":999},"modify_time":"2014-12-04","answer_duration":60,"status":1,"exam":"1","create_time":"2014-12-04","content_audio":"/system/media/badcd316c0be3edbb78215f67390fd2f","id":10,"content":""}]
     */
    private static final long serialVersionUID = 2L;
    public int errcode;
    public String errmsg;
    public ArrayList<Correct> answers;

    /**
     * Correct and the Question it holds must both stay Serializable, or serializing an
     * InterviewCorrect fails once answers has an entry.
     */
    public class Correct implements Serializable {

        /**
         * question : {"status":0,"content":"分析这段话的依据","province":0,"years":"1999","suite":"222","id":999}
         * modify_time : 2014-12-04
         * answer_duration : 60
         * status : 1
         * exam : 1
         * create_time : 2014-12-04
         * content_audio : /system/media/badcd316c0be3edbb78215f67390fd2f
         * id : 10
         * content :
         */
        private static final long serialVersionUID = 3L;
        public Question question;
        public String modify_time;
        public int status;
        public String exam;
        public String create_time;
        public String content_audio;
        public int id;
        public String content;
        public boolean is_correcting;

    }
}
