/*
 * Lets a signed-in user change their password. Three inputs feed one TextWatcher that enables the
 * commit button only when all of them are non-empty. commit() checks the old password against the
 * stored digest, enforces the length and match rules, then posts MD5 digests of the old and new
 * passwords. On success the response listener stores the new digest, marks the user logged out and
 * restarts at the login screen with the task cleared.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.Md5;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.view.RichInputCell;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private RichInputCell passwordOld, passwordNew, passwordConfirm;
    private TextView commit;
    /**
     * MD5 of the new password, kept from commit() until the success callback stores it in
     * preferences.
     */
    private String newPassword;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_password);
        initView();
    }

    private void initView() {
        passwordOld = (RichInputCell) findViewById(R.id.password_old);
        // All three inputs share textWatcher, so an edit in any of them re-evaluates the button.
        passwordOld.getInputView().addTextChangedListener(textWatcher);
        passwordNew = (RichInputCell) findViewById(R.id.password_new);
        passwordNew.getInputView().addTextChangedListener(textWatcher);
        passwordConfirm = (RichInputCell) findViewById(R.id.password_confirm);
        passwordConfirm.getInputView().addTextChangedListener(textWatcher);
        commit = (TextView) findViewById(R.id.text_commit);
        commit.setOnClickListener(this);
        // Starts disabled because every input begins empty; only textWatcher enables it.
        commit.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_commit:
                commit();
                break;
            default:
                break;
        }
    }

    /**
     * Assigned as a field initializer, which runs during construction, so it already exists when
     * initView attaches it.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputed on every change in any field, so clearing one field disables the button
            // again.
            if (checkCommitButtonValidity()) {
                commit.setEnabled(true);
            } else {
                commit.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private boolean checkCommitButtonValidity() {
        // Checks only that each field is non-empty; commit() enforces length and matching and
        // reports failures by toast.
        return (passwordOld.getInputText().length() > 0 &&
                passwordNew.getInputText().length() > 0 &&
                passwordConfirm.getInputText().length() > 0);
    }

    private void commit() {
        SharePreferenceUtil mSharedUtil = MyApplication.getInstance().getSpUtil();


        String oldPassword = mSharedUtil.getPassword();
        String pwdOld = passwordOld.getInputText();
        String pwdNew = passwordNew.getInputText();
        String pwdAgain = passwordConfirm.getInputText();

        // The salted digest kept at sign-in, or the bare MD5 that an earlier version of the app kept.
        if (!TextUtils.isEmpty(pwdOld) && (oldPassword.equals(Md5.getMD5(mSharedUtil.getPhone() + Md5.getMD5(pwdOld)))
                || oldPassword.equals(Md5.getMD5(pwdOld)))) {
            // Checks run in order: wrong old password, then length, then mismatch, each with its
            // own toast and no request sent. Example: new "abc12" and confirm "abc12" are both 5
            // long, so the length error shows even though they match.
            if (pwdNew.length() >= 6 && pwdAgain.length() >= 6) {
                if (!pwdNew.equals(pwdAgain)) {
                    showToast(getResources().getString(R.string.two_input_password));
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        newPassword = Md5.getMD5(pwdNew);

                        // The server receives unsalted MD5 digests, and the new one is sent twice,
                        // as password_new and password_new_again.
                        json.put("password_old", Md5.getMD5(pwdOld));
                        json.put("password_new", newPassword);
                        json.put("password_new_again", newPassword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog stays up until responseListener or errorListener closes it.
                    showProgressDialog(getResources().getString(R.string.progress_waiting));
                    mNetwork.postPasswordReset(json, new responseListener(), new errorListener());
                }
            } else {
                showToast(getResources().getString(R.string.password_length_error));
            }
        } else {
            showToast(getResources().getString(R.string.tip_password_error));
        }
    }

    private class responseListener implements Network.responsePasswordResetListener {

        @Override
        public void onResponse() {
            closeProgressDialog();
            showToast("密码修改成功");
            SharePreferenceUtil mSharedUtil = MyApplication.getInstance().getSpUtil();
            mSharedUtil.setLoginStatus(false);
            // Stores the bare MD5 of the new password, which the second branch of the old-password
            // check in commit() accepts next time.
            mSharedUtil.setPassword(newPassword);
            Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
            // CLEAR_TASK drops this screen and the ones before it, so back can't return to them
            // after the forced logout.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ChangePasswordActivity.this.startActivity(intent);
        }
    }
}
