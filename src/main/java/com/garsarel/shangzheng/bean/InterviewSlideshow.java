/*
 * Carries the slideshow list response: an error code, a message and slides, each with an id, sn,
 * target_url and image url.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class InterviewSlideshow {
    /**
     * errcode : 0
     * errmsg : 信息
     * data : [{"sn":1,"id":1,"target_url":"http://203.0.113.10/","image":"http://files.example/2015-01/cfcc8fdd86f16ca5d920f0e6a9e8b430.jpg"}]
     */

    public int errcode;
    public String errmsg;
    public ArrayList<Slideshow> data;

    /**
     * Slideshow is a non-static inner class, so each instance is tied to an enclosing
     * InterviewSlideshow.
     */
    public class Slideshow {
        /**
         * sn : 1
         * id : 1
         * target_url : http://203.0.113.10/
         * image : http://files.example/2015-01/cfcc8fdd86f16ca5d920f0e6a9e8b430.jpg
         */

        public int sn;
        public int id;
        public String target_url;
        public String image;
    }
}
