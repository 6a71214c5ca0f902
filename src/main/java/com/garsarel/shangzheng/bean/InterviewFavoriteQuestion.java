/*
 * Carries the user's favorite questions: an error code, a message and the favorites, each holding
 * the question, its own status and timestamps, and the answers given to it.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class InterviewFavoriteQuestion {
    /**
     * errcode : 0
     * favorites : [{"status":"1","create_time":"2014-12-15","question":{"status":0,"content":"分析这段话的依据","province":0,"years":"1999","suite":"222","id":1},"id":1,"modify_time":"2014-12-15","answers":[{"create_time":"2014-12-13","exam":"1","content_audio":null,"id":1,"content":"A,B"}]}]
     * errmsg : 信息
     */

    public int errcode;
    public String errmsg;
    public ArrayList<Favorite> favorites;

    public class Favorite {
        /**
         * status : 1
         * create_time : 2014-12-15
         * question : {"status":0,"content":"分析这段话的依据","province":0,"years":"1999","suite":"222","id":1}
         * id : 1
         * modify_time : 2014-12-15
         * answers : [{"create_time":"2014-12-13","exam":"1","content_audio":null,"id":1,"content":"A,B"}]
         */

        public String status;
        public String create_time;
        public Question question;
        public int id;
        public String modify_time;
        /**
         * Reuses Answer, so each entry carries content, an audio path and timing.
         */
        public ArrayList<Answer> answers;

    }
}
