/*
 * Carries the province list response: an error code, a message and Province entries with suite
 * counts.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class InterviewProvince {
    /**
     * errcode : 0
     * errmsg : 信息
     * provinces : [{"status":0,"suite_count":12,"create_time":"2017-3-09","name":"北京","id":12,"modify_time":""}]
     */

    public int errcode;
    public String errmsg;
    public ArrayList<Province> provinces;
}
