package com.garsarel.shangzheng.bean;

public class DailyQuestion {
	/*{
		"errcode": 0,
		"errmsg": "",
		"id": 6,
		"question": {
			"id": 6,
			"content": "管理学", 题目
			"answer_text": "A.xx B.xx C.xx D.XX",  选项
			"answer_audio": "/system/daily_questions/audio/2015/5/6.mp3",  语音
			"used": true,						 是否做过  true做过  false没做过
			"create_time": "2015-11-03",
			"modify_time": "2015-11-03",
		}
	}*/
	public int errcode;
	public String errmsg;
	/**
	 * In the sample this id equals question.id.
	 */
	public int id;
	public Question question;
}
