package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

/**
 * 商政考试子报告
 */


public class ExaminationChildDetai {

    /**
     * @param errcode 错误码
     * @param errmsg  错误消息
     * @param data    数据
     */

    public int errcode;
    public String errmsg;
    /**
     * Each row carries its own question type. toString prints the list through each row's
     * toString.
     */
    public ArrayList<ExerciseChildReportRow> data;


    @Override
    public String toString() {
        return "ExaminationChildDetai [errcode=" + errcode + ", errmsg=" + errmsg + ", data=" + data +  "]";
    }

}
