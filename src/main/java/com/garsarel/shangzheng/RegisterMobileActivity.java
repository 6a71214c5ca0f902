/*
 * First step of mobile sign-up: collects a phone number and a password typed twice, confirms the
 * number in a dialog, then requests an SMS code. Validation runs in two stages. The text watcher
 * only enables the next button once all three fields are non-empty. The click handler then applies
 * the length and match rules. After the SMS request succeeds, the number and the MD5 of the
 * password go to MobileVerifyActivity.
 */
package com.garsarel.shangzheng;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.Md5;
import com.garsarel.shangzheng.view.CustomDialog;
import com.garsarel.shangzheng.view.RichInputCell;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMobileActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RegisterMobileActivity";

	private RichInputCell mobileInput;
	private RichInputCell passwordInput;
	private RichInputCell passwordConfirm;
	private TextView mNext;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_mobile);

		initView();
	}

	private void initView() {
		mobileInput = (RichInputCell) findViewById(R.id.input_mobile);
		mobileInput.getInputView().addTextChangedListener(textWatcher);
		passwordInput = (RichInputCell) findViewById(R.id.input_password);
		passwordInput.getInputView().addTextChangedListener(textWatcher);
		passwordConfirm = (RichInputCell) findViewById(R.id.input_password_confirm);
		passwordConfirm.getInputView().addTextChangedListener(textWatcher);
		mNext = (TextView) findViewById(R.id.text_next);
		mNext.setOnClickListener(this);
		// Starts disabled because all fields begin empty. textWatcher re-evaluates it on every
		// change to any of the three inputs.
		mNext.setEnabled(false);
	}

	/**
	 * One watcher serves all three fields, because the rule depends on all of them at once.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (checkNextButtonValidity()) {
				mNext.setEnabled(true);
			} else {
				mNext.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_next:
			// Nothing is sent until the user also confirms the number in the dialog.
			if (checkPhonePasswordValidity()) {
				showDialog();
			}
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		CustomDialog.Builder normalDia = new CustomDialog.Builder(this);
		// The dialog shows the trimmed number, while sendSms and the next screen use the text as
		// typed.
		normalDia.setMessage(mobileInput.getInputText().trim());
		normalDia.setTitle(getResources().getString(R.string.send_sms_to));
		normalDia.setPositiveButton(R.string.dialog_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendSms();
					}
				});

		normalDia.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		normalDia.create().show();
	}

	private boolean checkNextButtonValidity() {
		if (mobileInput.getInputText().length() > 0) {
			if (passwordInput.getInputText().length() > 0) {
				if (passwordConfirm.getInputText().length() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkPhonePasswordValidity() {
		// Checks run in order and stop at the first failure, which shows one toast. The order is:
		// number under 11 characters, either password under 6, then a mismatch. A 12-character
		// number passes, since only the minimum is checked.
		if (mobileInput.getInputText().length() < 11) {
			showToast(getResources().getString(R.string.phone_length_err));
		} else if (passwordInput.getInputText().length() < 6
				|| passwordConfirm.getInputText().length() < 6) {
			showToast(getResources().getString(R.string.password_length_error));
		} else if (!passwordInput.getInputText().equals(passwordConfirm.getInputText())){
			showToast(getResources().getString(R.string.two_input_password));
		} else {
			return true;
		}
		return false;
	}

	private void sendSms() {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobileInput.getInputText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog(getResources()
				.getString(R.string.progress_waiting));
		// The progress dialog opened above is closed in responseListener.
		mNetwork.postSignUpSendSms(json, new responseListener(),
				new errorListener());
	}

	private class responseListener implements Network.responseSignUpSendSmsListener {

		@Override
		public void onResponse() {
			closeProgressDialog();
			Intent intent = new Intent(RegisterMobileActivity.this, MobileVerifyActivity.class);
			intent.putExtra("mobile", mobileInput.getInputText());
			// Only the hash of the password leaves this screen.
			intent.putExtra("password", Md5.getMD5(passwordInput.getInputText()));
			startActivity(intent);
		}

	}
}
