package com.garsarel.shangzheng.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {
    /**
     * Changing this value breaks reading Questions that were already serialized. Answer and
     * Comment are Serializable too.
     */
    private static final long serialVersionUID = 1L;
    /**
     * answer_audio : /system/question/audio/2014/12/14.mp3
     * is_favorite : 1
     * category : 1
     * create_time : 2014-12-14
     * solution : 一，2
     * year : 2017
     * id : 3
     * modify_time : 2014-12-14
     * content : 我是问题
     * suite_name : 专题名字
     * year1 : 2017
     * suite : 222
     */
    /*
    "is_favorite": "0",                    #是否被收藏
	 "content": "我是问题",                #考题
	 "answer_text": "aaaa",               #考题答案
	 "answer_audio": "",               #考题语音答案地址
	 "solution": "一，2",                   #考题解题思路
	 "year": "2017",                    #考题年份
	 "suite_name": "专题名字",            #考题所属专题
	 "category": "1",                   #考题分类分类
	 "create_time": "2014-12-14",        #考题创建时间
	 "modify_time": "2014-12-14"         #考题修改时间
	 "answers": [ #自已的答案列表
	 	{
	 	"id":101",               #答案ID
	 	"content": "ABCD",    #题目答案内容，如果是"A,B,C,D"的类型
	 	"content_audio": "",      #答案解析音频内容
	 	"create_time": "2017-03-11",#答案创建时间
	 	"modify_time": "2017-03-11" #答案创建时间
	 	},
	 	...
	 ]*/
    /**
     * 题目id
     */
    public int id;
    /**
     * 题目所具有的分类 1材料分析,2案例分析,3论述题
     */
    public String category;

    public	String year;     //", "2015"  考体年份
    /**
     * The samples give "0", 1 and "False", so compare this value as text.
     */
    public String is_favorite;  //": "False",             考题是否被收藏
    public String content;			//	" 考题内容            ", 考体内容
    public String answer_text;		//	" 考题解题做题内容(A,B,C,D)       ", 考体解题做题内容(ABCD)
    public String answer_audio;		//	" 考题解码语音       ", 考体解码语音
    public String solution;		//	"选项A、B、C和D分别表示：A管理员角色见用管理成熟度方法，在...  ", 考体解答
    public String suite_name;		//	" 国家工作人员学法考试     ", 考体名称
    /**
     * answers and corrects share the Answer type, and each can be null when the JSON omits it.
     */
    public ArrayList<Answer> answers;  //答案列表
    //批阅结果
    public ArrayList<Answer>  corrects;
    //具体评论
    public Comment comment;

    public String create_time;
    public String modify_time;
    public int status;
    public String suite;
}
