/*
 * Final step of password recovery: takes the mobile and SMS code forwarded in the Intent, checks a
 * new password typed twice, and posts the reset. On success it stores the phone, the hashed
 * password and a logged-in flag. It then opens HomeActivity as the root of a fresh task.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.Md5;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.view.RichInputCell;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ResetPasswordActivity";

	private RichInputCell passwordInput;
	private RichInputCell passwordConfirmInput;

	private TextView finish;

	private String mobile;
	private String smsCode;
	/**
	 * MD5 of the new password. It is set in doRetrieve and read again by the success listener to
	 * store it.
	 */
	private String password;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_password);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		smsCode = intent.getStringExtra("sms_code");
		initView();
	}

	private void initView() {
		passwordConfirmInput = (RichInputCell) findViewById(R.id.input_password_confirm);
		passwordInput = (RichInputCell) findViewById(R.id.input_password);
		finish = (TextView) findViewById(R.id.text_finish);
		finish.setOnClickListener(this);
	}

	private boolean checkPasswordValidity() {
		// Both fields need at least 6 characters, then they must match. The first failing rule
		// shows its toast and returns false.
		if (passwordInput.getInputText().length() < 6
				|| passwordConfirmInput.getInputText().length() < 6) {
			showToast(getResources().getString(R.string.password_length_error));
		} else if (!passwordInput.getInputText().equals(passwordConfirmInput.getInputText())){
			showToast(getResources().getString(R.string.two_input_password));
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_finish:
			if (checkPasswordValidity()) {
				doRetrieve();
			}
			break;
		default:
			break;
		}
	}

	private void doRetrieve() {
		password = Md5.getMD5(passwordInput.getInputText());
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("sms_code", smsCode);
			json.put("password", password);
			// The same hash fills both password fields of the request.
			json.put("password_again", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog(getResources()
				.getString(R.string.progress_waiting));
		mNetwork.postForgetPasswordReset(json, new forgetPasswordResetListener(),
				new errorListener());
	}

	private class forgetPasswordResetListener implements
	Network.responseForgetPasswordResetListener {
		@Override
		public void onResponse() {
			closeProgressDialog();
			SharePreferenceUtil mSharedUtil = MyApplication.getInstance()
					.getSpUtil();
			mSharedUtil.setPhone(mobile);
			mSharedUtil.setPassword(password);
			mSharedUtil.setLoginStatus(true);

			Intent intent = new Intent(ResetPasswordActivity.this,
					HomeActivity.class);

			// NEW_TASK with CLEAR_TASK removes the recovery screens from the back stack, so back
			// from home does not return to them.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

}
