/*
 * Entry screen for a signed-out user with two buttons, one opening LoginActivity and the other
 * RegisterMobileActivity. It is not finished, so back returns to it.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The first screen of a user who is not logged in: log in, or register.
 */
public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_register);
		findViewById(R.id.text_login).setOnClickListener(this);
		findViewById(R.id.text_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id; any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.text_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.text_register:
			startActivity(new Intent(this, RegisterMobileActivity.class));
			break;
		default:
			break;
		}
	}
}
