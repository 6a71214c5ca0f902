package com.garsarel.shangzheng.bean;

/**
 * One entry of InterviewDepartment.departments, with names matching the sample keys.
 */
public class Department {

    /*"status": 0,
    "sn": 1,
    "modify_time": "",
    "create_time": "2017-3-09",
    "suite_count": 12,
    "name": "法学",
    "id": 12*/

    public int status;
    public int sn;
    public String modify_time;
    public String create_time;
    public int suite_count;
    public String name;
    public int id;
}
