/*
 * Carries favorite counts per category: an error code and message, plus entries that pair a
 * category id with its name and count.
 */
package com.garsarel.shangzheng.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InterviewFavoriteCategorys {
    /**
     * errcode : 0
     * errmsg :
     * data : [{"category":1,"count":2,"category_name":"名称"},{"category":5,"count":1,"category_name":"名称"}]
     */

    public int errcode;
    public String errmsg;
    public ArrayList<FavoriteCategory> data;

    public class FavoriteCategory implements Serializable{
        /**
         * category : 1
         * count : 2
         * category_name : 名称
         */
        private static final long serialVersionUID = 1L;
        public int category;
        public int count;
        public String category_name;
    }
}
