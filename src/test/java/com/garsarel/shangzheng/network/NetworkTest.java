/*
 * Drives Network's request methods against the server that AppHost.server() sets up before each
 * test, using await until a listener fires. The tests check four things: sign-in stores the phone,
 * a password and the nickname in SharePreferenceUtil, and a later PATCH is accepted on the kept
 * session. A non-zero errcode or an unknown session reaches the error listener with its code. An
 * empty session gives the no-session code. Eight requests fired together all get answers.
 */
package com.garsarel.shangzheng.network;

import static com.garsarel.stub.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.garsarel.shangzheng.MyApplication;
import com.garsarel.stub.AppHost;
import com.garsarel.shangzheng.bean.User;
import com.garsarel.shangzheng.utils.Md5;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private final Network network = new Network();
	/**
	 * A one-element array lets the listener and the lambdas write the last error code; zero means
	 * no error has arrived.
	 */
	private final int[] error = {0};

	private final Network.responseErrorListener errorListener = new Network.responseErrorListener() {
		@Override
		public void onResponseError(int errorCode, String errorMessage) {
			error[0] = errorCode;
		}
	};

	@Before
	public void setUp() {
		AppHost.server();
	}

	private JSONObject account(String mobile, String password) throws Exception {
		JSONObject json = new JSONObject();
		json.put("mobile", mobile);
		// Sent as its MD5; the password stored after sign-in must differ from this hash.
		json.put("password", Md5.getMD5(password));
		return json;
	}

	@Test
	public void signInKeepsTheSessionAndTheUserAndSendsTheSessionAfter() throws Exception {
		final boolean[] signedIn = {false};
		network.postSignIn(account("13800000002", "123456"), new Network.responseSignInListener() {
			@Override
			public void onResponse() {
				signedIn[0] = true;
			}
		}, errorListener);
		await(() -> signedIn[0]);
		SharePreferenceUtil sp = MyApplication.getInstance().getSpUtil();
		assertEquals("13800000002", sp.getPhone());
		assertNotEquals(Md5.getMD5("123456"), sp.getPassword());
		assertEquals("小李", sp.getNickName());

		// a PATCH that only a signed-in session may send
		final User[] user = {null};
		JSONObject json = new JSONObject();
		json.put("u_nick", "李同学");
		network.patchReviseUserNickname(json, data -> user[0] = data, errorListener);
		// Waits for either outcome, so a refused request fails the next assertion instead of
		// hanging in the wait.
		await(() -> user[0] != null || error[0] != 0);
		assertEquals(0, error[0]);
		assertEquals("李同学", user[0].u_nick);
	}

	@Test
	public void aNonZeroErrcodeReachesTheErrorListenerWithItsCode() throws Exception {
		network.postSignIn(account("13800000002", "wrong"), () -> {
			throw new AssertionError("signed in with a wrong password");
		}, errorListener);
		await(() -> error[0] != 0);
		assertEquals(1010302, error[0]);

		error[0] = 0;
		// A session string the server does not know, unlike the empty one in the next test; the
		// two cases give different codes.
		MyApplication.getInstance().getSpUtil().setSession("no-such-session");
		network.postFeedback(new JSONObject(), () -> {
			throw new AssertionError("sent without a session");
		}, errorListener);
		await(() -> error[0] != 0);
		assertEquals(NetworkUtils.ERROR_CODE_SESSION_ERROR, error[0]);
	}

	@Test
	public void aFailedRequestReachesTheErrorListenerWithItsCode() {
		// with no session at all the server refuses the request: HTTP 403
		MyApplication.getInstance().getSpUtil().setSession("");
		network.postFeedback(new JSONObject(), () -> {
			throw new AssertionError("sent without a session");
		}, errorListener);
		await(() -> error[0] != 0);
		assertEquals(NetworkUtils.ERROR_CODE_NO_SESSION, error[0]);
	}

	@Test
	public void requestsSentTogetherAreAllAnswered() throws Exception {
		final boolean[] signedIn = {false};
		network.postSignIn(account("13800000001", "123456"), () -> signedIn[0] = true, errorListener);
		await(() -> signedIn[0]);
		final int[] answered = {0};
		for (int i = 0; i < 4; i++) {
			network.getQuestionTypeList(list -> answered[0]++, errorListener);
			network.getUserDataRadar(list -> answered[0]++, errorListener);
		}
		// An error adds 100 so the wait ends at once on any failure, and the assertion below then
		// reports it; otherwise the wait needs all four question-type replies and all four radar
		// replies.
		await(() -> answered[0] + (error[0] != 0 ? 100 : 0) >= 8);
		assertEquals(0, error[0]);
	}
}
