/*
 * Checks the phone and password fields and sends them to the sign-in call. On success it marks the
 * user logged in and makes HomeActivity the only screen. The other two buttons open password
 * retrieval and registration.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.Md5;
import com.garsarel.shangzheng.view.RichInputCell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with the phone number and password, then opens HomeActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private RichInputCell accountInput;
	private RichInputCell passwordInput;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		accountInput = (RichInputCell) findViewById(R.id.input_account);
		// Prefills the account field with the phone number stored in the preferences.
		accountInput.renderInput(mApplication.getSpUtil().getPhone(), true);
		passwordInput = (RichInputCell) findViewById(R.id.input_password);
		findViewById(R.id.text_login).setOnClickListener(this);
		findViewById(R.id.text_retrieve_password).setOnClickListener(this);
		findViewById(R.id.text_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_login:
			login();
			break;
		case R.id.text_retrieve_password:
			startActivity(new Intent(this, RetrievePasswordActivity.class));
			break;
		case R.id.text_register:
			startActivity(new Intent(this, RegisterMobileActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		// The account is trimmed but the password is not, so spaces in a password count.
		String account = accountInput.getInputText().trim();
		String password = passwordInput.getInputText();
		if (account.length() == 0) {
			showToast(getResources().getString(R.string.tip_account_empty));
		} else if (password.length() == 0) {
			showToast(getResources().getString(R.string.tip_password_empty));
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("mobile", account);
				// The password goes through Md5.getMD5 before it is put in the body; the typed
				// text itself is never sent.
				json.put("password", Md5.getMD5(password));
			} catch (JSONException e) {
				// A failed put is only logged, and the request still goes out with whatever the
				// body holds.
				e.printStackTrace();
			}
			showProgressDialog(getResources().getString(R.string.progress_login));
			mNetwork.postSignIn(json, new signInListener(), new errorListener());
		}
	}

	private class signInListener implements Network.responseSignInListener {

		@Override
		public void onResponse() {
			closeProgressDialog();
			mApplication.getSpUtil().setLoginStatus(true);
			Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
			// NEW_TASK with CLEAR_TASK drops every screen below, so pressing back from
			// HomeActivity cannot reach the login screens again.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
}
