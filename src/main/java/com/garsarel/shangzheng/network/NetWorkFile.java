/*
 * Sends a multipart POST through the Android Async HTTP client rather than the Volley queue that
 * Network uses, and turns the JSON reply into an InterviewCommitAnswer or an error code. The
 * singleton keeps one client, so a header added to it stays on that client for later calls.
 */
package com.garsarel.shangzheng.network;

import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.bean.InterviewCommitAnswer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Uploads a teacher's recorded correction as a multipart form, with the session cookie.
 */
public class NetWorkFile {

	private static NetWorkFile mInstance;
	private AsyncHttpClient mClient = new AsyncHttpClient();

	public interface responseUpLodAnswerListener {
		void onResponse(InterviewCommitAnswer data);
	}

	public interface errorUpLodAnswerListener {
		void onResponseError(int errorCode);
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two instances, each with its
	 * own client.
	 */
	public static synchronized NetWorkFile getInstance() {
		if (mInstance == null) {
			mInstance = new NetWorkFile();
		}
		return mInstance;
	}

	/**
	 * params: type, content_audio (the file), duration (seconds).
	 */
	public void postUpLodCorrect(RequestParams params, final responseUpLodAnswerListener listener, final errorUpLodAnswerListener errorListener) {
		// Set on every call, so each upload sends the session stored at the time of the call.
		mClient.addHeader("Cookie", MyApplication.getInstance().getSpUtil().getSession());
		mClient.post(NetworkUtils.URL_INTERVIEW_CORRECT, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A reply without errcode counts as success. For example, errcode 3 reaches the
				// error listener as 3, and unlike Network's error listener this one gets no
				// message.
				int errcode = response.optInt("errcode", NetworkUtils.ERROR_CODE_SUCCESS);
				if (errcode != NetworkUtils.ERROR_CODE_SUCCESS) {
					errorListener.onResponseError(errcode);
				} else {
					// Gson reads the data object into the same InterviewCommitAnswer bean that
					// Network's upload methods return.
					listener.onResponse(new Gson().fromJson(response.optJSONObject("data").toString(), InterviewCommitAnswer.class));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The code here is the HTTP status as the library reports it.
				errorListener.onResponseError(statusCode);
			}
		});
	}
}
