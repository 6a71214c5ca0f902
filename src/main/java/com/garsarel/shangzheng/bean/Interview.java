package com.garsarel.shangzheng.bean;

/**
 * One suite of InterviewList.suites. year is an int and is 0 in the sample.
 */
public class Interview {

    /**
     * status : 0
     * year : 0
     * department : 招聘单位
     * create_time : 2017-05-11
     * modify_time : modify_time
     * id : 5
     * name : 考试名称
     * province : 招生省份
     */

    public int status;
    public int year;
    public String department;
    public String create_time;
    public String modify_time;
    public int id;
    public String name;
    public String province;
}
