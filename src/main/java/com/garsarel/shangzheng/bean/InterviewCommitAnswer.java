package com.garsarel.shangzheng.bean;

/**
 * exam and question are ids held as strings. In the sample, content is null while content_audio
 * carries the recording path.
 */
public class InterviewCommitAnswer {

    /**
     * status : 0
     * exam : 2
     * create_time : 2017-05-21
     * duration : 60
     * question : 1
     * modify_time : null
     * content_audio : /system/answer_audio/2017/5/21/1495350980558-1495101238067.3gp
     * type : 0
     * content : null
     */

    public int status;
    public String exam;
    public String create_time;
    public int duration;
    public String question;
    public String modify_time;
    public String content_audio;
    public int type;
    public String content;
}
