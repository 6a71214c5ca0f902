package com.garsarel.shangzheng.bean;

public class VersionCheck {

    /**
     * is_supported : true
     * min_version : 1.0.1
     * has_new : false
     * current : 1.0.1-20160725
     * change_log : [VERSION: 1.0.1-20160725]
     * url : http://updates.example/static/squ.apk
     */

    public boolean is_supported;
    public String min_version;
    public boolean has_new;
    public String current;
    public String change_log;
    public String url;
    public int errcode;
    public String errmsg;
}
