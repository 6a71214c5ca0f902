/*
 * Base for the app's screens. onCreate sets up a screen wake lock, a Network client, the
 * application singleton and the application context, then hands layout work to the subclass's
 * initContentView and starts listening for phone call state. Subclasses share helpers for a single
 * reusable progress dialog and toast. They also share an errorListener that reports network errors
 * and sends the user back to login when the session is gone. Call-state changes drive audioStart
 * and audioPause, which are empty here so subclasses can override them.
 */
package com.garsarel.shangzheng;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;

public abstract class BaseActivity extends FragmentActivity {
    protected Network mNetwork;
    private ProgressDialog mProgressDialog;
    protected Context mContext;
    protected MyApplication mApplication;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * One Toast reused by showToast, so a new message replaces the current one instead of queueing
     * behind it.
     */
    private Toast mToast;
    private MyPhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
        // Not reference counted: one release() undoes any number of acquire() calls.
        wakeLock.setReferenceCounted(false);
        mNetwork = new Network();
        mApplication = MyApplication.getInstance();
        mContext = this.getApplicationContext();
        // These fields are set first so a subclass's initContentView can already use mNetwork,
        // mApplication and mContext.
        initContentView(savedInstanceState);
        phoneStata();

    }

    private void phoneStata() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // Idle also follows the end of a call, so audio resumes then; ringing pauses it,
                // and off-hook leaves it as it is.
                case TelephonyManager.CALL_STATE_IDLE:
                    audioStart();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    audioPause();
                    break;
            }
        }
    }

    protected void audioPause() {
    }

    protected void audioStart() {
    }

    protected abstract void initContentView(Bundle savedInstanceState);

    private void setBase(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void showProgressDialog(String msg) {
        // The dialog is built once and is not cancelable, so back or an outside touch can't
        // dismiss it; later calls only swap the message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        // Skips show() when the dialog is already visible, so a second call just updates the text.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void closeProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    protected void showToast(final String text) {
        // Null or empty text is ignored; the toast work is posted to the UI thread, so callers on
        // any thread can use this.
        if (!TextUtils.isEmpty(text)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                    } else {
                        mToast.setText(text);
                    }
                    mToast.show();
                }
            });
        }
    }

    protected void showFavorToast() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the Toast, not a layout, owns the view.
        View layout = inflater.inflate(R.layout.layout_favor_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    protected void acquire() {
        wakeLock.acquire();
    }

    protected void release() {
        wakeLock.release();
    }

    protected class errorListener implements Network.responseErrorListener {

        @Override
        public void onResponseError(int errorCode, String errorMessage) {
            closeProgressDialog();
            // If ERROR_INFO_MAP has no text for the code, showToast receives null and shows
            // nothing.
            showToast(NetworkUtils.ERROR_INFO_MAP.get(errorCode));

            // Session errors clear the stored login flag and restart at LoginActivity; NEW_TASK
            // with CLEAR_TASK drops every activity in the task, so back can't return to a screen
            // that needs the lost session.
            if (errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR || errorCode == NetworkUtils.ERROR_CODE_NO_SESSION) {
                MyApplication.getInstance().getSpUtil().setLoginStatus(false);
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseActivity.this.startActivity(intent);
            }
        }
    }
}
