/*
 * Second step of both sign-up and password retrieval: it takes the SMS code for the mobile passed
 * in the Intent. A one-minute CountDownTimer keeps the resend link disabled while showing the
 * seconds left; it starts when the screen opens and again on each resend. Next builds one JSON
 * body from the mobile and the code, plus the password on sign-up, and posts it to the call for
 * the current mode.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.RichInputCell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the SMS code sent to the mobile: for sign-up it signs the new user up and in; with
 * retrievePassword it checks the code and goes on to ResetPasswordActivity.
 */
public class MobileVerifyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * One minute in milliseconds; with a one-second tick, the link counts down about 60 steps
	 * before it is enabled again.
	 */
	private static final long RESEND_WAIT = 60 * 1000;

	private String mobile;
	private String password;
	/**
	 * False by default, so an Intent without the extra takes the sign-up path.
	 */
	private boolean retrievePassword;
	private RichInputCell codeInput;
	private TextView tryAgain;
	private CountDownTimer mTimer;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_moblie_verify);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		password = intent.getStringExtra("password");
		retrievePassword = intent.getBooleanExtra("retrievePassword", false);
		((TextView) findViewById(R.id.text_info)).setText(getString(R.string.mobile_verify_info, mobile));
		codeInput = (RichInputCell) findViewById(R.id.input_vericode);
		tryAgain = (TextView) findViewById(R.id.try_again);
		tryAgain.setOnClickListener(this);
		findViewById(R.id.text_next).setOnClickListener(this);
		startWaiting();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so it cannot touch the views after the screen is gone. mTimer is never
		// null here, because startWaiting runs when the screen is built.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.try_again:
			resend();
			break;
		case R.id.text_next:
			verify();
			break;
		default:
			break;
		}
	}

	/** The code can be sent again once a minute has passed. */
	private void startWaiting() {
		tryAgain.setEnabled(false);
		mTimer = new CountDownTimer(RESEND_WAIT, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left, by integer division: 59999 ms shows 59.
				tryAgain.setText(getString(R.string.mobile_verify_resend, millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				tryAgain.setText(R.string.mobile_resend);
				// The link is enabled only here, so a resend can never start a second timer while
				// one is still running.
				tryAgain.setEnabled(true);
			}
		}.start();
	}

	private void resend() {
		// The wait starts before the request, so repeated taps cannot send several codes. A
		// successful reply needs no action.
		startWaiting();
		if (retrievePassword) {
			mNetwork.postForgetPasswordSendSms(mobileJson(), new Network.responseForgetPasswordSendSmsListener() {
				@Override
				public void onResponse() {
				}
			}, new errorListener());
		} else {
			mNetwork.postSignUpSendSms(mobileJson(), new Network.responseSignUpSendSmsListener() {
				@Override
				public void onResponse() {
				}
			}, new errorListener());
		}
	}

	private JSONObject mobileJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void verify() {
		// Final so that the listener below can pass it on to ResetPasswordActivity together with
		// the mobile.
		final String smsCode = codeInput.getInputText().trim();
		if (smsCode.length() == 0) {
			showToast(getResources().getString(R.string.sms_code_err));
			return;
		}
		JSONObject json = mobileJson();
		try {
			json.put("sms_code", smsCode);
			// The password from the previous screen is sent only on sign-up; retrieval sends just
			// the mobile and the code.
			if (!retrievePassword) {
				json.put("password", password);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog(getResources().getString(R.string.progress_waiting));
		if (retrievePassword) {
			mNetwork.postForgetPasswordVerifySms(json, new Network.responseForgetPasswordVerifySmsListener() {
				@Override
				public void onResponse() {
					closeProgressDialog();
					Intent intent = new Intent(MobileVerifyActivity.this, ResetPasswordActivity.class);
					intent.putExtra("mobile", mobile);
					intent.putExtra("sms_code", smsCode);
					startActivity(intent);
				}
			}, new errorListener());
		} else {
			mNetwork.postSignUp(json, new Network.responseSignInListener() {
				@Override
				public void onResponse() {
					closeProgressDialog();
					// A successful sign-up also signs the user in: the login flag is set and
					// HomeActivity replaces the whole task, as after LoginActivity.
					mApplication.getSpUtil().setLoginStatus(true);
					Intent intent = new Intent(MobileVerifyActivity.this, HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			}, new errorListener());
		}
	}
}
