/*
 * Loads the users and version data from account.json, stores a generated update file through the
 * server's media store, and registers each endpoint with ExamServer; handlers on route read
 * call.user. Handlers check parameters and throw ApiError with a numeric code, and sign-in,
 * sign-up and the forgotten-password reset end by opening a session and returning the user with
 * its password removed. SMS codes are kept per mobile number; sign-up and reset remove a code once
 * it is used, while the verify step leaves it for the reset that follows. The public methods let a
 * test read codes and feedback, make a user VIP and set the offered version.
 */
package com.garsarel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's accounts: users with MD5 passwords, SMS codes for sign-up and a forgotten
 * password (there is no phone: the code sent is printed and kept for smsCode), sessions,
 * nickname, avatar, password change, feedback, and the version check.
 */
public class AccountApi {

	private final ExamServer server;
	private final JsonObject version;
	private final JsonArray users;
	private final JsonArray feedback = new JsonArray();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Random random = new Random();
	private final String updateUrl;

	AccountApi(ExamServer server) throws java.io.IOException {
		this.server = server;
		JsonObject data = ExamServer.load("account.json");
		version = data.getAsJsonObject("version");
		users = data.getAsJsonArray("users");
		try {
			updateUrl = server.saveMedia("app", "shangzheng.apk",
					("stand-in update " + version.get("current").getAsString()).getBytes(StandardCharsets.UTF_8));
		} catch (ExamServer.ApiError e) {
			throw new java.io.IOException(e);
		}
		server.openRoute("POST", "/szgk/user/sign_in/", this::signIn);
		server.openRoute("POST", "/szgk/user/sign_up/send_sms/", call -> sendSms(call, false));
		server.openRoute("POST", "/szgk/user/sign_up/", this::signUp);
		server.openRoute("POST", "/szgk/user/forget_password/send_sms/", call -> sendSms(call, true));
		server.openRoute("POST", "/szgk/user/forget_password/verify_sms/", call -> {
			checkSmsCode(call, 1010502);
			return null;
		});
		server.openRoute("POST", "/szgk/user/forget_password/reset/", this::resetForgottenPassword);
		server.openRoute("POST", "/szgk/user/sign_out/", call -> {
			server.signOut(call.session);
			return null;
		});
		server.route("POST", "/szgk/user/password/reset/", this::changePassword);
		server.route("POST", "/szgk/user/feedback/", call -> {
			JsonObject item = new JsonObject();
			item.addProperty("user", call.user.get("id").getAsInt());
			item.addProperty("f_content", call.required("f_content"));
			item.addProperty("f_contact", call.param("f_contact"));
			feedback.add(item);
			return null;
		});
		server.route("PATCH", "/account/user/edit", this::editUser);
		server.openRoute("POST", "/versions/check/", this::checkVersion);
	}

	JsonObject user(int id) {
		return ExamServer.byId(users, id);
	}

	/** The teachers, who are told of each student's answer to mark. */
	List<JsonObject> teachers() {
		List<JsonObject> teachers = new ArrayList<>();
		for (JsonElement item : users) {
			if ("teacher".equals(item.getAsJsonObject().get("group").getAsString())) teachers.add(item.getAsJsonObject());
		}
		return teachers;
	}

	JsonObject userByMobile(String mobile) {
		for (JsonElement item : users) {
			if (item.getAsJsonObject().get("username").getAsString().equals(mobile)) return item.getAsJsonObject();
		}
		return null;
	}

	/** The last SMS code sent to the number, as the phone would show it. */
	public String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** VIP is a paid status: only a test's own call makes a user one. */
	public void setVip(String mobile, boolean vip) {
		userByMobile(mobile).addProperty("is_vip", vip);
	}

	/** The feedback users have sent. */
	public JsonArray feedback() {
		return feedback;
	}

	/** The user as the app is told of it. */
	private static JsonObject view(JsonObject user) {
		JsonObject view = user.deepCopy();
		view.remove("password");
		return view;
	}

	private JsonObject signIn(ExamServer.Call call) throws ExamServer.ApiError {
		JsonObject user = userByMobile(call.required("mobile"));
		if (user == null) throw new ExamServer.ApiError(1010401, "用户不存在");
		if (!user.get("password").getAsString().equals(call.required("password"))) {
			throw new ExamServer.ApiError(1010302, "用户登录失败");
		}
		server.signIn(call, user);
		return server.ok(view(user));
	}

	private JsonObject sendSms(ExamServer.Call call, boolean forgotten) throws ExamServer.ApiError {
		String mobile = call.required("mobile");
		if (!mobile.matches("1\\d{10}")) throw new ExamServer.ApiError(1000001, "手机号码不正确");
		if (forgotten && userByMobile(mobile) == null) throw new ExamServer.ApiError(1010401, "用户不存在");
		if (!forgotten && userByMobile(mobile) != null) throw new ExamServer.ApiError(1010101, "用户已存在");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("stand-in SMS to " + mobile + ": " + code);
		return null;
	}

	private void checkSmsCode(ExamServer.Call call, int errorCode) throws ExamServer.ApiError {
		String code = smsCodes.get(call.required("mobile"));
		if (code == null || !code.equals(call.required("sms_code"))) {
			throw new ExamServer.ApiError(errorCode, "验证码错误");
		}
	}

	private JsonObject signUp(ExamServer.Call call) throws ExamServer.ApiError {
		String mobile = call.required("mobile");
		if (userByMobile(mobile) != null) throw new ExamServer.ApiError(1010101, "用户已存在");
		checkSmsCode(call, 1010202);
		JsonObject user = new JsonObject();
		user.addProperty("id", ExamServer.nextId(users));
		user.addProperty("username", mobile);
		user.addProperty("password", password(call, "password"));
		user.addProperty("u_nick", "");
		user.addProperty("avatar", "");
		user.addProperty("is_vip", false);
		user.addProperty("group", "student");
		users.add(user);
		smsCodes.remove(mobile);
		server.signIn(call, user);
		return server.ok(view(user));
	}

	private JsonObject resetForgottenPassword(ExamServer.Call call) throws ExamServer.ApiError {
		JsonObject user = userByMobile(call.required("mobile"));
		if (user == null) throw new ExamServer.ApiError(1010401, "用户不存在");
		String password = call.required("password");
		if (!password.equals(call.required("password_again"))) throw new ExamServer.ApiError(1010601, "两次密码不相同");
		checkSmsCode(call, 1010603);
		user.addProperty("password", password(call, "password"));
		smsCodes.remove(call.param("mobile"));
		server.signIn(call, user);
		return server.ok(view(user));
	}

	private JsonObject changePassword(ExamServer.Call call) throws ExamServer.ApiError {
		JsonObject user = call.user;
		if (!user.get("password").getAsString().equals(call.required("password_old"))) {
			throw new ExamServer.ApiError(1010704, "旧密码验证错误");
		}
		String password = password(call, "password_new");
		if (!password.equals(call.required("password_new_again"))) throw new ExamServer.ApiError(1010701, "两次密码不一致");
		user.addProperty("password", password);
		return null;
	}

	/** Passwords arrive as MD5: 32 hex digits. */
	private static String password(ExamServer.Call call, String name) throws ExamServer.ApiError {
		String password = call.required(name);
		if (!password.matches("[0-9a-f]{32}")) throw new ExamServer.ApiError(1010602, "密码长度不符合规范");
		return password;
	}

	private JsonObject editUser(ExamServer.Call call) throws ExamServer.ApiError {
		JsonObject user = call.user;
		byte[] avatar = call.files.get("avatar");
		if (avatar != null) {
			user.addProperty("avatar", server.saveMedia("avatar", user.get("id") + "-" + System.currentTimeMillis() + ".jpg", avatar));
		}
		String nick = call.param("u_nick");
		if (nick != null) {
			user.addProperty("u_nick", nick);
		}
		return server.ok(view(user));
	}

	private JsonObject checkVersion(ExamServer.Call call) throws ExamServer.ApiError {
		String sent = call.required("version");
		JsonObject reply = new JsonObject();
		String current = version.get("current").getAsString();
		reply.addProperty("has_new", compare(sent, current) < 0);
		reply.addProperty("is_supported", compare(sent, version.get("min_version").getAsString()) >= 0);
		reply.addProperty("min_version", version.get("min_version").getAsString());
		reply.addProperty("current", current);
		reply.addProperty("change_log", version.get("change_log").getAsString());
		reply.addProperty("url", updateUrl);
		return reply;
	}

	/** Compares dotted version numbers part by part: "1.0" < "1.0.1" < "1.2". */
	static int compare(String a, String b) {
		String[] x = a.split("[.-]"), y = b.split("[.-]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	/** Sets the version the stand-in offers, and the oldest it still supports. */
	public void setVersion(String current, String minVersion) {
		version.addProperty("current", current);
		version.addProperty("min_version", minVersion);
	}
}
