/*
 * Holds the server's shared constants and a few connectivity checks. ERROR_INFO_MAP turns numeric
 * error codes from responses into Chinese messages for display, and every endpoint URL is a path
 * appended to HOST. The static methods query ConnectivityManager through a Context. Three of them
 * report whether a network is available, getConnectedType returns the active network's
 * ConnectivityManager type, and getAPNType folds the active network into a code from 0 to 3. None
 * of them keep state between calls.
 */
package com.garsarel.shangzheng.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class NetworkUtils
{

    /**
     * Filled once at class load through an anonymous HashMap subclass initializer; a code not in
     * the map gives null from get. Two different codes, 1010502 and 1010603, map to the same text,
     * so a message alone does not identify its code.
     */
    public static final HashMap<Integer, String> ERROR_INFO_MAP=new HashMap<Integer, String>(){{
        put(1000002,"IP没有权限");
        put(1010101,"用户已存在");
        put(1010202,"验证码不正确");
        put(1010203,"注册成功后登录失败");
        put(1010302,"用户登录失败");
        put(1010303,"用户未激活");
        put(1010401,"用户不存在");
        put(1010502,"验证码错误");
        put(1010601,"两次密码不相同");
        put(1010602,"密码长度不符合规范");
        put(1010603,"验证码错误");
        put(1010604,"设置密码成功后登录失败");
        put(1010701,"两次密码不一致");
        put(1010702,"旧密码参数长度不符合规范");
        put(1010703,"新密码参数长度不符合规范");
        put(1010704,"旧密码验证错误");
        put(1010705,"重设密码失败");
    }};

    /**
     * 网络连接的基本路径; the system property shangzheng.host points it at another server
     */
    public static final String HOST = System.getProperty("shangzheng.host", "http://exam.example/");
    /**
     * 成功的errorCode返回值,注意不能改变这个值
     */
    public static final int ERROR_CODE_SUCCESS = 0;

    /**
     * session没有返回
     */
    public static final int ERROR_CODE_NO_SESSION = 403;
    public static final int ERROR_CODE_SESSION_ERROR = 10000;

    /**
     * Each path is appended to HOST verbatim, and whether it ends in '/' varies (compare
     * URL_INTERVIEW_EXAMS with URL_INTERVIEW_EXAMS_QUESTIONS). It is sent exactly as written, so
     * anything appended by callers must follow each constant's form.
     */
    public static final String IMAGE_URL = HOST + "media/";
    public static final String URL_USER_SIGN_IN = HOST + "szgk/user/sign_in/";
    public static final String URL_INTERVIEW_QUESTIONS_RANDOM = HOST + "interview/questions/random";
    public static final String URL_INTERVIEW_EXAMS_QUESTIONS = HOST + "interview/exam/questions/";
    //上交答案的url
    public static final String URL_INTERVIEW_ANSWER = HOST + "interview/answer/";
    //面试模拟题详情的uRL
    public static final String URL_INTERVIEW_QUESTIONS_SUITE = HOST + "interview/questions/suite";
    //模拟题作业的URL
    public static final String URL_INTERVIEW_HOMEWORKS = HOST + "interview/homeworks/my/";
    //题库搜索的URL
    public static final String URL_INTERVIEW_QUESTIONS_SEARCH = HOST + "interview/questions/search/";
    //题目收藏的URL
    public static final String URL_INTERVIEW_FAVORITE = HOST + "interview/favorite/";
    //题目取消收藏的URL
    public static final String URL_INTERVIEW_FAVORITE_REMOVE = HOST + "interview/favorite/remove/";
    //题目收藏类别的URL
    public static final String URL_INTERVIEW_FAVORITE_CATEGORYS = HOST + "interview/favorite/categorys";
    //题库分类获取的URL
    public static final String URL_INTERVIEW_QUESTIONS_CATEGORY = HOST + "interview/questions/category";
    //模拟面试的URL
    public static final String URL_INTERVIEW_EXAMS = HOST + "interview/exams";
    //每日一题URL
    public static final String URL_INTERVIEW_DAILY_QUESTION = HOST + "interview/daily/question/";
    //添加题目的评论
    public static final String URL_INTERVIEW_COMMENT_ADD = HOST + "interview/comment/add/";
    //省份真题的URL
    public static final String URL_INTERVIEW_PROVINCE_SUITES = HOST + "interview/province/suites";
    //部委真题的URL
    public static final String URL_INTERVIEW_DEPARTMENT_SUITES = HOST + "interview/department/suites";
    //编辑评论的URL
    public static final String URL_INTERVIEW_COMMENT_EDIT = HOST + "interview/comment/edit/";
    //获取省份URL
    public static final String URL_INTERVIEW_PROVINCES = HOST + "interview/provinces";
    //获取部委URL
    public static final String URL_INTERVIEW_DEPARTMENTS = HOST + "interview/departments";
    //获取轮播图的URL
    public static final String URL_INTERVIEW_SLIDESHOW = HOST + "interview/slideshow/";
    //题目所有收藏的URL
    public static final String URL_INTERVIEW_FAVORITES = HOST + "interview/favorites";
    /**
     * Note "correcting/" here against "correct/" in URL_INTERVIEW_CORRECT below; these are two
     * separate endpoints.
     */
    public static final String URL_INTERVIEW_CORRECTING = HOST + "interview/correcting/";
    //题目批改的URL
    public static final String URL_INTERVIEW_CORRECT = HOST + "interview/correct/";
    //消息信息的URL
    public static final String URL_UTILS_MESSAGE_INFO_ANSWER = HOST + "interview/message/info/answer/";
    //消息列表的URL
    public static final String URL_UTILS_MESSAGES = HOST + "utils/messages/";
    //更多消息列表的URL
    public static final String URL_UTILS_MESSAGES_MORE = HOST + "utils/message/more/";
    //课程学习URL
    public static final String URL_UTILS_COURSES = HOST + "utils/courses/";
    /**
     * The szgk/user/ constants share one prefix; sign-up uses two endpoints, the SMS sender and
     * the sign-up itself.
     */
    public static final String URL_USER_SIGN_UP_SEND_SMS = HOST + "szgk/user/sign_up/send_sms/";
    public static final String URL_USER_SIGN_UP = HOST + "szgk/user/sign_up/";
    public static final String URL_USER_SIGN_OUT = HOST + "szgk/user/sign_out/";
    public static final String URL_EXERCISES_LIST = HOST + "szgk/exercises/random/list/";
    public static final String URL_USER_QUESTION_FAVORITE = HOST + "szgk/user/question/favorite/";
    public static final String URL_USER_QUESTION_IS_FAVORITE = HOST + "szgk/user/question/is/favorite/";
    public static final String URL_QUESTION_MANAGE_QUESTION_SEARCH = HOST + "szgk/question_manage/question/search/";
    public static final String URL_QUESTION_MANAGE_QUESTION_SEARCH_SOLUTION = HOST + "szgk/question_manage/question/search/solution/";
    public static final String URL_UTILS_CATEGORIES = HOST + "utils/categories/";
    /**
     * No trailing slash, unlike most szgk paths.
     */
    public static final String URL_ACCOUNT_USER_EDIT = HOST + "account/user/edit";

    //修改密码
    public static final String URL_USER_PASSWORD_RESET = HOST + "szgk/user/password/reset/";

    //忘记密码之发送短信指令
    public static final String URL_USER_FORGET_PASSWORD_SEND_SMS = HOST + "szgk/user/forget_password/send_sms/";

    //忘记密码之验证短信指令
    public static final String URL_USER_FORGET_PASSWORD_VERIFY_SMS = HOST + "szgk/user/forget_password/verify_sms/";

    //忘记密码之重设密码指令
    public static final String URL_USER_FORGET_PASSWORD_RESET = HOST + "szgk/user/forget_password/reset/";
    //结果报告
    public static final String URL_EXERCISES_REPORT = HOST + "szgk/exercises/report/";

    //答案和解析
    public static final String URL_EXERCISES_CLASSIFY_SOLUTION = HOST + "szgk/exercises/question/solution/";
    //分类列表
    public static final String URL_EXERCISES_CLASSIFY_LIST = HOST + "szgk/exercises/classify/list/";

    //真题列表
    public static final String URL_EXERCISES_OLD_EXAM_LIST = HOST + "szgk/exercises/question_suite/list/";

    //真题题目
    public static final String URL_EXERCISES_OLD_EXAM_CONTENT = HOST + "szgk/exercises/question/list/";

    //真题提交
    public static final String URL_EXERCISES_OLD_EXAM_SUBMIT = HOST + "szgk/exercises/suite/submit/";

    //省份列表
    public static final String URL_EXERCISES_PROVINCE_LIST = HOST + "szgk/exercises/province/list/";

    //历史记录
    public static final String URL_EXERCISES_HISTORY_LIST = HOST + "szgk/exercises/history/list/";

    //历史记录报告
    public static final String URL_EXERCISES_HISTORY_LIST_REPORT = HOST + "szgk/exercises/history/list/report/";

    //历史题目
    public static final String URL_EXERCISES_HISTORY_QUESTION_LIST = HOST + "szgk/exercises/history/question/list/";

    //总时间
    public static final String URL_EXERCISES_TOTAL_TIME_UPDATE = HOST + "szgk/exercises/total/time/update/";

    //收藏试题类别
    public static final String URL_EXERCISES_FAVORITE_QUESTION_TYPE = HOST + "szgk/exercises/favorite_question_type/";

    //收藏试题列表
    public static final String URL_EXERCISES_FAVORITE_QUESTION_LIST = HOST + "szgk/exercises/favorite_question_list/";

    //错题分类列表
    public static final String URL_EXERCISES_ERROR_CLASSIFY_LIST = HOST + "szgk/exercises/error_classify/list/";

    //题库知识点
    public static final String URL_EXERCISES_QUESTION_CHAPTER = HOST + "szgk/exercises/question/chapter/";

    //题库知识点
    public static final String URL_QUESTION_MANAGE_QUESTION_TYPE = HOST + "szgk/exercises/question_type/";

    //用户数据雷达图
    public static final String URL_USER_DATA_RADAR = HOST + "szgk/user/data/radar/";

    //用户数据报告
    public static final String URL_USER_DATA_REPORT = HOST + "szgk/user/data/report/";

    //错题知识点
    public static final String URL_QUESTION_MANAGE_ERROR_QUESTION_TYPE = HOST + "szgk/exercises/error_question_type/";

    public static final String URL_USER_FEEDBACK = HOST + "szgk/user/feedback/";

    //版本检查
    public static final String URL_VERSIONS_CHECK = HOST + "versions/check/";

    /**
     * 单题答案提交
     */
    public static final String URL_EXERCISES_SINGLE_ANSWER_SUBMIT = HOST + "szgk/exercises/single/answer/submit/";

    /**
     * Despite the CLASSIFY name the path is exercises/question/submit/, which shares its prefix
     * with URL_EXERCISES_CLASSIFY_SOLUTION.
     */
    public static final String URL_EXERCISES_CLASSIFY_SUBMIT = HOST + "szgk/exercises/question/submit/";

    /**
     * Suite solutions live under exercises/suite/, beside URL_EXERCISES_OLD_EXAM_SUBMIT.
     */
    public static final String URL_EXERCISES_SUITE_SOLUTION = HOST + "szgk/exercises/suite/solution/";

    /**
     * 暂时只判断网络是否连接
     *
     * @return boolean 网络是否连接
     */
    public static boolean isNetworkConnected(Context context)
    {
        // A null context returns false without touching any system service.
        if (context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when there is no default network, which also ends in false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null)
            {
                // Answers from isAvailable() of the active network rather than isConnected(), so
                // it tells whether a connection is possible, not that one is established.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断Wifi网络是否连接
     */
    public static boolean isWifiConnected(Context context)
    {
        if (context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up the Wi-Fi network by type whether or not it is the active one, so this can
            // be true while mobile data carries the traffic.
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null)
            {
                return mWiFiNetworkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * 判断MOBILE网络是否可用
     */
    public static boolean isMobileConnected(Context context)
    {
        if (context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Same lookup as isWifiConnected but for TYPE_MOBILE; a device without that network
            // type gets null and so false.
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null)
            {
                return mMobileNetworkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * 获取当前连接的网络类型，-1：没有可用网络
     */
    public static int getConnectedType(Context context)
    {
        if (context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // A null active network and one that is not available both give -1, the same value as
            // a null context.
            if (mNetworkInfo != null && mNetworkInfo.isAvailable())
            {
                // Returns the raw ConnectivityManager type constant, such as TYPE_WIFI or
                // TYPE_MOBILE, not the 0 to 3 codes of getAPNType.
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    /**
     * 0：没有网络 1：WIFI网络 2：非漫游的UMTS网络 3：其他移动网络
     */
    public static int getAPNType(Context context)
    {

        // Default result, returned unchanged when no branch below assigns it.
        int netType = 0;

        // Unlike the methods above there is no null check on context, so a null context throws
        // NullPointerException here.
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo == null) {

            return netType;

        }

        int nType = networkInfo.getType();

        // Only Wi-Fi and mobile are mapped; any other active type, such as Ethernet, leaves
        // netType at 0, the same result as having no network.
        if (nType == ConnectivityManager.TYPE_WIFI) {

            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {

            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Roaming is queried only when the subtype is UMTS, because && short-circuits. For
            // example, UMTS at home gives 2, while UMTS when roaming or an LTE subtype gives 3.
            if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS && !mTelephony.isNetworkRoaming()) {
                netType = 2;
            } else {
                netType = 3;
            }
        }
        return netType;
    }
}
