/*
 * Persists one user's login state, profile fields and notification toggles in a private
 * SharedPreferences file named by the caller. Each getter reads its key with a fixed default:
 * empty string for text, true for the notify, voice and vibrate toggles, false for login and VIP.
 * Every setter writes through one shared Editor and commits at once, so a value is readable as
 * soon as its setter returns. setPassword depends on the stored phone, so the phone has to be
 * saved first.
 */
package com.garsarel.shangzheng.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lint would flag the edit() in the constructor as never committed; the commits happen in each
 * setter instead.
 */
@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtil {
    /**
     * Opened with MODE_PRIVATE under the caller's fileName; instances built with the same fileName
     * read and write the same stored values.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Created once and reused by every setter; each put is followed by commit(), which writes
     * synchronously on the calling thread.
     */
    private SharedPreferences.Editor editor;

    /**
     * These strings are the stored names, so renaming one leaves values saved under the old name
     * unreachable; the voice flag, for instance, lives under "shared_key_sound".
     */
    private String SHARED_KEY_NOTIFY = "shared_key_notify";
    private String SHARED_KEY_VOICE = "shared_key_sound";
    private String SHARED_KEY_VIBRATE = "shared_key_vibrate";
    private String SHARED_KEY_USER_NAME = "shared_key_user_name";
    private String SHARED_KEY_USER_PASSWORD = "shared_key_password";
    private String SHARED_KEY_USER_LOGIN = "shared_key_login";
    private String SHARED_KEY_USER_SESSION = "shared_key_session";
    private String SHARED_KEY_USER_PHONE = "shared_key_phone";
    private String SHARED_KEY_USER_TOKEN = "shared_key_token";
    private String SHARED_KEY_RESET_PASSWORD_PHONE = "shared_key_reset_passwrd_phone";
    private String SHARED_KEY_USER_NICKNAME = "shared_key_user_nickname";
    private String SHARED_KEY_USER_PHOTOURL = "shared_key_user_photourl";
    private String SHARED_KEY_USER_PHOTOPATCH = "shared_key_user_photopatch";
    private String SHARED_KEY_USER_GROUP = "shared_key_user_group";
    private String SHARED_KEY_USER_USERID = "shared_key_user_userid";
    private String SHARED_KEY_VERSION_NAME = "shared_key_version_name";
    private String SHARED_KEY_IS_VIP = "shared_key_is_vip";



    public SharePreferenceUtil(Context context, String fileName) {
        mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    public String getUserName() {
        return mSharedPreferences.getString(SHARED_KEY_USER_NAME, "");
    }
    public void setUserName(String userName) {
        editor.putString(SHARED_KEY_USER_NAME, userName);
        editor.commit();
    }

    public boolean isLogin() {
        return mSharedPreferences.getBoolean(SHARED_KEY_USER_LOGIN, false);
    }

    public void setLoginStatus(boolean status) {
        editor.putBoolean(SHARED_KEY_USER_LOGIN, status);
        editor.commit();
    }

    /**
     * The prefix is added only on read, so setSession stores the bare value: stored "abc" comes
     * back as "sessionid=abc", and with nothing stored the result is "sessionid=" alone.
     */
    public String getSession() {
        return "sessionid=" + mSharedPreferences.getString(SHARED_KEY_USER_SESSION, "");
    }

    public void setSession(String session) {
        editor.putString(SHARED_KEY_USER_SESSION, session);
        editor.commit();
    }

    public String getToken() {
        return mSharedPreferences.getString(SHARED_KEY_USER_TOKEN, "");
    }

    public void setToken(String token) {
        editor.putString(SHARED_KEY_USER_TOKEN, token);
        editor.commit();
    }

    public String getPhone() {
        return mSharedPreferences.getString(SHARED_KEY_USER_PHONE, "");
    }
    public void setPhone(String phone) {
        editor.putString(SHARED_KEY_USER_PHONE, phone);
        editor.commit();
    }

    /**
     * Returns the value stored by setPassword, which is the Md5.getMD5 result, not the text that
     * was passed in.
     */
    public String getPassword() {
        return mSharedPreferences.getString(SHARED_KEY_USER_PASSWORD, "");
    }
    public void setPassword(String password) {
        // Kept only as a digest salted with the phone (set before it), which can check an old
        // password but not sign in.
        editor.putString(SHARED_KEY_USER_PASSWORD, Md5.getMD5(getPhone() + password));
        editor.commit();
    }

    public String getResetPassworkPhone() {
        return mSharedPreferences.getString(SHARED_KEY_RESET_PASSWORD_PHONE, "");
    }
    public void setResetPassworkPhone(String phone) {
        editor.putString(SHARED_KEY_RESET_PASSWORD_PHONE, phone);
        editor.commit();
    }

    /**
     * Defaults to true, so notifications are on until setPushNotifyEnable(false) is called; the
     * voice and vibrate toggles below follow the same rule.
     */
    public boolean isAllowPushNotify() {
        return mSharedPreferences.getBoolean(SHARED_KEY_NOTIFY, true);
    }
    public void setPushNotifyEnable(boolean enable) {
        editor.putBoolean(SHARED_KEY_NOTIFY, enable);
        editor.commit();
    }

    public boolean isAllowVoice() {
        return mSharedPreferences.getBoolean(SHARED_KEY_VOICE, true);
    }
    public void setAllowVoiceEnable(boolean enable) {
        editor.putBoolean(SHARED_KEY_VOICE, enable);
        editor.commit();
    }

    public boolean isAllowVibrate() {
        return mSharedPreferences.getBoolean(SHARED_KEY_VIBRATE, true);
    }
    public void setAllowVibrateEnable(boolean enable) {
        editor.putBoolean(SHARED_KEY_VIBRATE, enable);
        editor.commit();
    }

    public void setNickName(String nickName) {
        editor.putString(SHARED_KEY_USER_NICKNAME, nickName);
        editor.commit();

    }

    public String getNickName() {
        return mSharedPreferences.getString(SHARED_KEY_USER_NICKNAME,"");
    }

    public void setPhoto(String photo) {
        editor.putString(SHARED_KEY_USER_PHOTOURL, photo);
        editor.commit();
    }

    public String getPhoto() {
       return mSharedPreferences.getString(SHARED_KEY_USER_PHOTOURL, "");
    }

    public void setGroup(String group) {
        editor.putString(SHARED_KEY_USER_GROUP, group);
        editor.commit();

    }

    public String getGroup() {
        return mSharedPreferences.getString(SHARED_KEY_USER_GROUP, "");
    }

    public void setUserId(String userId) {
        editor.putString(SHARED_KEY_USER_USERID, userId);
        editor.commit();
    }

    public String getUserId() {
        return mSharedPreferences.getString(SHARED_KEY_USER_USERID, "");
    }

    public void setVersionName(String name) {
        editor.putString(SHARED_KEY_VERSION_NAME, name);
        editor.commit();
    }

    public String getVersionName() {
        return mSharedPreferences.getString(SHARED_KEY_VERSION_NAME, "");
    }

    /**
     * VIP status defaults to false in getIsVip when never set.
     */
    public void setIsVip(boolean isVip) {
        editor.putBoolean(SHARED_KEY_IS_VIP, isVip);
        editor.commit();
    }

    public boolean getIsVip() {
        return mSharedPreferences.getBoolean(SHARED_KEY_IS_VIP, false);
    }

}
