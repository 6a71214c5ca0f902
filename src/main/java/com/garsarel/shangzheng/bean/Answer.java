/*
 * Holds one user answer to a question, with timestamps, status, time spent and a correcting flag,
 * and is Serializable so it can be stored or passed whole.
 */
package com.garsarel.shangzheng.bean;

import java.io.Serializable;

public class Answer implements Serializable {



    /**
     * Fixed at 4; changing it breaks reading Answers that were serialized earlier.
     */
    private static final long serialVersionUID = 4L;
    public String exam;
    public String question;

    /**
     * 题目答案内容 当题目是单选或者多选的时候为字母类型"A,B,C,D" 当题目是材料分析或者案例分析的时候为文件地址
     */
    public String content;

    /**
     * 答案解析音频地址
     */
    public String content_audio;

    public String create_time;
    public String modify_time;
    public int status;
    public int id;

    /**
     * 答案的做题时间
     */
    public int duration;

    public boolean is_correcting;

    /**
     * The constructor leaves id at 0 and is_correcting false.
     */
    public Answer(String exam, String question, String content, String content_audio,
            String create_time, String modify_time, int status, int duration) {
        this.exam = exam;
        this.question = question;
        this.content = content;
        this.content_audio = content_audio;
        this.create_time = create_time;
        this.modify_time = modify_time;
        this.status = status;
        this.duration = duration;
    }
}
