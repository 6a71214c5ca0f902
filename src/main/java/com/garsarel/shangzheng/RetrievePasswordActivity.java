/*
 * First step of password recovery: prefills the account field with the stored phone, checks its
 * length on confirm, and requests an SMS code. On success it opens MobileVerifyActivity with the
 * number and a retrievePassword flag set to true.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.view.RichInputCell;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RetrievePasswordActivity";

	private RichInputCell accountInput;
	private TextView confirm;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_retrieve_password);
		initView();
	}

	private void initView() {
		accountInput = (RichInputCell) findViewById(R.id.input_account);
		SharePreferenceUtil mSharedUtil = MyApplication.getInstance()
				.getSpUtil();
		accountInput.renderInput(mSharedUtil.getPhone(), true);
		confirm = (TextView) findViewById(R.id.text_confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_confirm:
			retrievePassword();
			break;
		default:
			break;
		}
	}

	private void retrievePassword() {
		// Only a minimum of 11 characters is checked. Shorter input shows a toast and sends
		// nothing.
		if (accountInput.getInputText().length() < 11) {
			showToast(getResources().getString(R.string.phone_length_err));
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("mobile", accountInput.getInputText());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showProgressDialog(getResources()
					.getString(R.string.progress_waiting));
			mNetwork.postForgetPasswordSendSms(json, new responseListener(),
					new errorListener());
		}
	}

	private class responseListener implements
			Network.responseForgetPasswordSendSmsListener {

		@Override
		public void onResponse() {
			closeProgressDialog();
			Intent intent = new Intent(RetrievePasswordActivity.this,
					MobileVerifyActivity.class);
			intent.putExtra("mobile", accountInput.getInputText());
			// The sign-up path passes a hashed password in place of this flag.
			intent.putExtra("retrievePassword", true);
			startActivity(intent);
		}

	}
}
