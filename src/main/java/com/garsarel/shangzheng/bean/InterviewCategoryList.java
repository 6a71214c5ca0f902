/*
 * Carries the interview question category response: an error code and message, plus the
 * categories, each with an id, name, sn, status and timestamps.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class InterviewCategoryList {
    /**
     * errcode : 0
     * errmsg : 信息
     * categories : [{"status":0,"sn":1,"create_time":"2017-03-09","name":"材料题","id":12,"modify_time":null}]
     */

    public int errcode;
    public String errmsg;
    public ArrayList<Category> categories;

    /**
     * Category is a non-static inner class, so each instance is tied to an enclosing
     * InterviewCategoryList.
     */
    public class Category {
        /**
         * status : 0
         * sn : 1
         * create_time : 2017-03-09
         * name : 材料题
         * id : 12
         * modify_time : null
         */

        public int status;
        public int sn;
        public String create_time;
        public String name;
        public int id;
        public String modify_time;
    }
}
