package com.garsarel.shangzheng.bean;

/**
 * One entry of InterviewProvince.provinces.
 */
public class Province {

    /**
     * status : 0
     * suite_count : 12
     * create_time : 2017-3-09
     * name : 北京
     * id : 12
     * modify_time :
     */

    public int status;
    public int suite_count;
    public String create_time;
    public String name;
    public int id;
    public String modify_time;
}
