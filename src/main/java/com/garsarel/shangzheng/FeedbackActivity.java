/*
 * Collects free-text feedback and posts it to the server together with the stored phone number,
 * closing the screen once the server confirms. commit builds the request, and responseListener
 * handles success.
 */
package com.garsarel.shangzheng;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements android.view.View.OnClickListener {
	
	private static final String TAG = "FeedbackActivity";
	
	private TextView feedbackCommit;
	private EditText feedbackContent;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		initView();
	}
	

	private void initView(){
		feedbackCommit = (TextView) findViewById(R.id.text_commit);
		feedbackCommit.setOnClickListener(this);
		feedbackContent = (EditText)findViewById(R.id.text_feedback_content);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_commit:
			commit();
			break;
		}
	}
	
	/**
	 * Empty content only shows a hint toast and sends nothing. Otherwise it sends f_content plus
	 * f_contact (the phone number after a fixed label) and shows a waiting dialog until a reply
	 * arrives.
	 */
	private void commit(){
		String content = feedbackContent.getText().toString();
		SharePreferenceUtil mSharedUtil = MyApplication.getInstance().getSpUtil();
		String mobile = mSharedUtil.getPhone();
		if (TextUtils.isEmpty(content)) {
			showToast(getResources().getString(R.string.tip_feedback));
		}else{

			JSONObject json = new JSONObject();
			try {
				json.put("f_content", content);
				json.put("f_contact", "手机号:" +mobile);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			showProgressDialog(getResources().getString(R.string.progress_waiting));
			mNetwork.postFeedback(json,new responseListener(),new errorListener());
		}
		
	}
	/**
	 * Only this success path calls finish; a failure goes to errorListener and the screen stays
	 * open with the text still in place.
	 */
	private class responseListener implements Network.responseFeedbackListener{
		@Override
		public void onResponse() {
			closeProgressDialog();
        	showToast("已提交");
			finish();
		}
		
	}
}
