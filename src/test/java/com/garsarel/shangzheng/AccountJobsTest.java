/*
 * Runs the app's account screens end to end under Robolectric, the way a user would. Each test
 * starts from AppHost.launch(), moves from screen to screen through the activities AppHost.next
 * returns, and types and taps through AppHost. Results are checked on the device side (toasts,
 * dialogs, started intents, shared preferences, clipboard). They are also checked on the server
 * side, by calling the server that AppHost.server() hosts over plain HTTP through call and
 * signInOnServer. Tests that change the offered version put it back to "1.0" in a finally block,
 * because every test shares that server. Tests that change an account register a fresh number from
 * newMobile rather than reuse the fixed ones.
 */
package com.garsarel.shangzheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsarel.shangzheng.utils.Md5;
import com.garsarel.shangzheng.view.RichInputCell;
import com.garsarel.stub.AppHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Every account in these tests is registered or signed in with this password; the tests that
	 * change it switch to "654321".
	 */
	private static final String PASSWORD = "123456";

	// ---------------------------------------------------------------- launch and update

	@Test
	public void launchShowsTheVersionAndAfterTwoSecondsOpensTheLandingOrTheHome() throws InterruptedException {
		// Wall-clock start, taken before the launch so that the real time spent before the version
		// check answers counts toward the two seconds.
		long launched = System.currentTimeMillis();
		Activity splash = AppHost.launch();
		assertEquals("版本号: V 1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
		// the version check is answered at once, but the splash stays while the device's clock
		// stands; the 2 s are counted in real time up to the answer, then on the device's clock
		while (System.currentTimeMillis() < launched + 800) {
			// Idling the main looper runs the posted work without moving Robolectric's clock, and
			// the sleep lets real time pass, for about 800 ms in all.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// At roughly 800 ms the splash must not have started anything yet, so the two-second wait
		// is still running.
		assertNull(shadowOf(splash).getNextStartedActivity());
		long waited = System.currentTimeMillis() - launched;
		// Device clock before AppHost.next, so that whatever it advances while waiting for the
		// next screen can be added to the real time already spent.
		long clock = SystemClock.uptimeMillis();
		assertEquals(LoginRegisterActivity.class, AppHost.next(splash).getClass());
		// The two parts are summed: for example, 800 ms of real time plus 1200 ms of device time
		// advanced inside AppHost.next gives exactly 2000.
		assertTrue(waited + SystemClock.uptimeMillis() - clock >= 2000);
		// logged in, the next launch opens the home
		AppHost.signIn("13800000001", PASSWORD);
		// After signIn the stored log-in makes a fresh launch skip the landing screen.
		assertEquals(HomeActivity.class, AppHost.next(AppHost.launch()).getClass());
	}

	@Test
	public void launchWithoutNetworkSkipsTheVersionCheck() {
		// a check would offer this version with no "以后再说" and go no further
		AppHost.server().account.setVersion("9.0", "9.0");
		try {
			ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network is how Robolectric's ConnectivityManager shadow reports the
			// device as offline.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			Activity splash = AppHost.launch();
			assertEquals(LoginRegisterActivity.class, AppHost.next(splash).getClass());
			// No alert at all means no version dialog was ever built, not merely that it was
			// dismissed.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Restores the version pair the other tests expect, even when an assertion above has
			// failed.
			AppHost.server().account.setVersion("1.0", "1.0");
		}
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws IOException {
		// the device's download folder
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
		// The first value is the newest version offered and the second the oldest still supported.
		// With 1.0 still supported the dialog keeps "以后再说"; with 1.1 required (further down) it
		// hides it.
		AppHost.server().account.setVersion("1.1", "1.0");
		try {
			// the old version is still supported: "以后再说" goes on
			Activity splash = AppHost.launch();
			// The version check answers asynchronously, so the test polls until an alert dialog
			// exists instead of reading it at once.
			AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			Button later = offer.getButton(DialogInterface.BUTTON_NEGATIVE);
			assertEquals("以后再说", later.getText().toString());
			later.performClick();
			assertEquals(LoginRegisterActivity.class, AppHost.next(splash).getClass());

			// no longer supported: only "马上更新", which downloads the file for the installer
			AppHost.server().account.setVersion("1.1", "1.1");
			Activity old = AppHost.launch();
			// The newest dialog must be a different object from offer, which is still the latest
			// until the second check answers; otherwise the first dialog would be taken for the
			// second.
			AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
			AlertDialog mustUpdate = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(View.GONE, mustUpdate.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			Button now = mustUpdate.getButton(DialogInterface.BUTTON_POSITIVE);
			assertEquals("马上更新", now.getText().toString());
			now.performClick();
			// The download runs in the background. The test waits until the next activity started
			// for a result is an ACTION_VIEW, the hand-off to the installer. It only peeks, so
			// that the intent is still there for the line below.
			AppHost.await(() -> shadowOf(old).peekNextStartedActivityForResult() != null
					&& Intent.ACTION_VIEW.equals(shadowOf(old).peekNextStartedActivityForResult().intent.getAction()));
			Intent installer = shadowOf(old).getNextStartedActivityForResult().intent;
			assertEquals("application/vnd.android.package-archive", installer.getType());
			// The intent's data is a file path; reading that file back shows the bytes the server
			// sent were written to disk.
			byte[] file = Files.readAllBytes(new File(installer.getData().getPath()).toPath());
			assertTrue(new String(file, StandardCharsets.UTF_8).startsWith("stand-in update"));
			// The progress dialog is still the latest dialog after the hand-off, and both its bar
			// and its label must read a full 100.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
			assertEquals("100%", ((TextView) progress.findViewById(R.id.result)).getText().toString());
		} finally {
			AppHost.server().account.setVersion("1.0", "1.0");
		}
	}

	// ---------------------------------------------------------------- log in, register, reset

	@Test
	public void logInWithAWrongPasswordShowsTheServersErrorAndStays() {
		Activity landing = AppHost.next(AppHost.launch());
		AppHost.click(landing, R.id.text_login);
		Activity login = AppHost.next(landing);
		AppHost.type(login, R.id.input_account, "13800000002");
		AppHost.type(login, R.id.input_password, "654321");
		AppHost.click(login, R.id.text_login);
		// The toast text is the server's error message, so the test polls for the network round
		// trip.
		AppHost.await(() -> "用户登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		// The failed attempt leaves the screen usable: the right password on the same screen leads
		// to the home.
		AppHost.type(login, R.id.input_password, PASSWORD);
		AppHost.click(login, R.id.text_login);
		assertEquals(HomeActivity.class, AppHost.next(login).getClass());
	}

	@Test
	public void theDevicesPreferencesKeepNoPasswordThatSignsIn() {
		AppHost.signIn("13800000002", PASSWORD);
		// Every saved value is checked, whatever its key, so the test does not depend on how the
		// preferences are named.
		for (Object saved : RuntimeEnvironment.getApplication()
				.getSharedPreferences("shangzheng", Context.MODE_PRIVATE).getAll().values()) {
			// Both the plain password and its MD5 are refused. The MD5 form is what signInOnServer
			// sends, and it would sign in just as well.
			assertFalse(PASSWORD.equals(saved) || Md5.getMD5(PASSWORD).equals(saved));
		}
	}

	@Test
	public void aPasswordShownInPlainTextIsATextFieldToTheKeyboard() {
		Activity landing = AppHost.next(AppHost.launch());
		AppHost.click(landing, R.id.text_login);
		RichInputCell password = (RichInputCell) AppHost.next(landing).findViewById(R.id.input_password);
		// true switches the field to showing its text.
		password.changeInputTextShowStatus(true);
		EditorInfo keyboard = new EditorInfo();
		// onCreateInputConnection fills the EditorInfo with the input type a keyboard would
		// receive.
		password.getInputView().onCreateInputConnection(keyboard);
		// Only the class and variation bits are compared, so flags such as auto-correct do not
		// matter. A hidden password would carry TYPE_TEXT_VARIATION_PASSWORD here and fail.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				keyboard.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
	}

	@Test
	public void registerChecksTheFormSendsTheSmsAndSignsUpWithTheRightCode() {
		// A number no account has yet, so the form's last step must create one.
		String mobile = newMobile();
		Activity landing = AppHost.next(AppHost.launch());
		AppHost.click(landing, R.id.text_register);
		Activity form = AppHost.next(landing);
		// the number, the password's length and its repeat are checked before any SMS
		String[][] refused = {
				{mobile.substring(0, 10), PASSWORD, PASSWORD, "请输入11位手机号码"},
				{mobile, "12345", "12345", "密码至少6位"},
				{mobile, PASSWORD, "123457", "两次输入的密码不一致"}};
		// The first case is ten digits, the second a five-character password, the third a repeat
		// that differs in its last digit. None of them may leave a dialog open, because the
		// confirmation dialog is the step before the SMS.
		for (String[] input : refused) {
			fill(form, input[0], input[1], input[2]);
			AppHost.click(form, R.id.text_next);
			assertEquals(input[3], ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		fill(form, mobile, PASSWORD, PASSWORD);
		AppHost.click(form, R.id.text_next);
		// The SMS goes out only after "确定" on the confirmation dialog.
		confirmDialog();
		Activity verify = AppHost.next(form);

		// The code the server sent to this number, read directly from the server.
		String code = AppHost.server().account.smsCode(mobile);
		// One more than the real code, modulo a million and zero-padded: "123456" becomes "123457"
		// and "999999" wraps to "000000". The typed code is therefore always wrong and always six
		// digits.
		AppHost.type(verify, R.id.input_vericode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		AppHost.click(verify, R.id.text_next);
		AppHost.await(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code starts nothing, and the same screen then takes the right one.
		assertNull(shadowOf(verify).getNextStartedActivity());

		AppHost.type(verify, R.id.input_vericode, code);
		AppHost.click(verify, R.id.text_next);
		assertEquals(HomeActivity.class, AppHost.next(verify).getClass());
		// errcode 0 from a direct sign-in proves the account exists on the server with this
		// password.
		assertEquals(0, signInOnServer(mobile, PASSWORD).get("errcode").getAsInt());
	}

	@Test
	public void aForgottenPasswordIsResetBySmsAndTheUserIsLoggedIn() {
		String mobile = newMobile();
		// register goes through the app, so this number is the one the retrieve screen finds
		// stored below.
		Activity myself = myself(register(mobile));
		// Logging out leads to the log-in screen, where the reset starts.
		AppHost.click(myself, R.id.text_logout);
		Activity login = AppHost.next(myself);
		AppHost.click(login, R.id.text_retrieve_password);
		Activity retrieve = AppHost.next(login);
		// filled in with the stored phone
		assertEquals(mobile, ((RichInputCell) retrieve.findViewById(R.id.input_account)).getInputText());
		AppHost.click(retrieve, R.id.text_confirm);
		Activity verify = AppHost.next(retrieve);
		// No number is typed anywhere in the reset: the stored one is confirmed, and its SMS code
		// is read from the server.
		AppHost.type(verify, R.id.input_vericode, AppHost.server().account.smsCode(mobile));
		AppHost.click(verify, R.id.text_next);
		Activity reset = AppHost.next(verify);
		AppHost.type(reset, R.id.input_password, "654321");
		AppHost.type(reset, R.id.input_password_confirm, "654321");
		AppHost.click(reset, R.id.text_finish);
		assertEquals(HomeActivity.class, AppHost.next(reset).getClass());
		// After the reset the app counts as signed in without a separate log-in.
		assertTrue(MyApplication.getInstance().getSpUtil().isLogin());
		// The new password is the one the server now accepts.
		assertEquals(0, signInOnServer(mobile, "654321").get("errcode").getAsInt());
	}

	@Test
	public void aLostSessionSendsTheUserToLogIn() {
		// 10000: a session the server does not know
		Activity login = sendFeedbackWithSession(AppHost.signIn("13800000001", PASSWORD), "forgotten");
		// Only the password is typed, so this log-in relies on the number the screen already
		// shows.
		AppHost.type(login, R.id.input_password, PASSWORD);
		AppHost.click(login, R.id.text_login);
		// 403: no session at all
		sendFeedbackWithSession(AppHost.next(login), "");
	}

	/** Feedback sent from the home with the session given: returns the log-in screen it leads to. */
	private static Activity sendFeedbackWithSession(Activity home, String session) {
		// The feedback screen is opened before the session is replaced, so only the commit below
		// runs with the altered session.
		Activity feedback = feedback(myself(home));
		// Replaces the session the app sends with the value given, while the app still counts as
		// logged in.
		MyApplication.getInstance().getSpUtil().setSession(session);
		AppHost.type(feedback, R.id.text_feedback_content, "题目很好");
		AppHost.click(feedback, R.id.text_commit);
		Activity login = AppHost.next(feedback);
		assertEquals(LoginActivity.class, login.getClass());
		// A refused session ends the device's log-in state as well as opening the log-in screen.
		assertFalse(MyApplication.getInstance().getSpUtil().isLogin());
		return login;
	}

	// ---------------------------------------------------------------- profile

	@Test
	public void aPhotoFromTheGalleryIsCroppedUploadedAndShownInTheMenu() throws IOException {
		String mobile = newMobile();
		Activity home = register(mobile);
		Activity myself = myself(home);
		// For the gallery item, what was started for a result is the gallery pick.
		IntentForResult pick = choosePhoto(myself, R.id.choose);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// the gallery hands back one of its pictures
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves these JPEG bytes for the picture's uri, as a gallery
		// provider would.
		shadowOf(myself.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg(600, 800)));
		// The result carries the picture's uri as its data, which the app has to pass on to the
		// crop screen.
		shadowOf(myself).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// crop asserts that a crop was started and writes the 400×400 picture where the app asked
		// for it.
		Uri cropped = crop(myself);
		// The upload is asynchronous; its toast marks the end.
		AppHost.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertAvatarOnServer(mobile, cropped);

		// the menu, opened again, shows it
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.btn_menu);
		ImageView menuPhoto = (ImageView) home.findViewById(R.id.user_photo);
		Bitmap shown = ((BitmapDrawable) menuPhoto.getDrawable()).getBitmap();
		// Robolectric's shadow bitmaps record where they were decoded from. The description
		// therefore names the cropped file's uri, which proves the menu shows that file and not
		// the gallery picture.
		assertEquals("Bitmap for " + cropped, shadowOf(shown).getDescription());
	}

	@Test
	public void aPhotoFromTheCameraIsCroppedAndUploaded() throws IOException {
		String mobile = newMobile();
		Activity myself = myself(register(mobile));
		IntentForResult capture = choosePhoto(myself, R.id.photograph);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// the camera writes its picture where it is told to
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(output.getPath()), jpeg(600, 800));
		// The result has no data intent, so the app can only find the picture at the uri it gave
		// in EXTRA_OUTPUT.
		shadowOf(myself).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Uri cropped = crop(myself);
		AppHost.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertAvatarOnServer(mobile, cropped);
	}

	@Test
	public void aGalleryResultWithoutAPictureCropsNothing() {
		Activity myself = myself(AppHost.signIn("13800000001", PASSWORD));
		IntentForResult pick = choosePhoto(myself, R.id.choose);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// An OK result whose intent has no data uri.
		shadowOf(myself).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		// Drains every activity started for a result. None may be a crop, and the profile screen
		// must stay open.
		for (IntentForResult started; (started = shadowOf(myself).getNextStartedActivityForResult()) != null; ) {
			assertNotEquals("com.android.camera.action.CROP", started.intent.getAction());
		}
		assertFalse(myself.isFinishing());
	}

	@Test
	public void aNewNicknameFollowsTheRulesAndIsSavedOnTheServer() {
		String mobile = newMobile();
		Activity myself = myself(register(mobile));
		AppHost.click(myself, R.id.nickname_value);
		// The intent started for the setting screen is kept, so that its result can be handed back
		// by hand below.
		IntentForResult started = shadowOf(myself).getNextStartedActivityForResult();
		Activity setting = AppHost.next(myself);
		// at most 16 units, a CJK character counting 2
		AppHost.type(setting, R.id.et_nickname, "一二三四五六七八九");
		// Nine CJK characters make 18 units, so the field keeps the first eight (16 units) and
		// shows the toast.
		assertEquals("一二三四五六七八", ((TextView) setting.findViewById(R.id.et_nickname)).getText().toString());
		assertEquals("最多16个字符", ShadowToast.getTextOfLatestToast());
		// letters and punctuation do not mix
		AppHost.type(setting, R.id.et_nickname, "小明!");
		AppHost.click(setting, R.id.commit);
		// "小明!" is refused while "小明2号" below passes, so digits are allowed and the "!" is what
		// the check rejects.
		assertEquals("不能含有特殊字符", ShadowToast.getTextOfLatestToast());
		assertFalse(setting.isFinishing());

		AppHost.type(setting, R.id.et_nickname, "小明2号");
		AppHost.click(setting, R.id.commit);
		assertTrue(setting.isFinishing());
		// Robolectric does not pass results between activities on its own, so the setting screen's
		// result code and intent are delivered by hand.
		shadowOf(myself).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		TextView shown = (TextView) myself.findViewById(R.id.nickname_key);
		AppHost.await(() -> "小明2号".equals(shown.getText().toString()));
		// The server's u_nick for the account holds the new nickname.
		assertEquals("小明2号", signInOnServer(mobile, PASSWORD).getAsJsonObject("data").get("u_nick").getAsString());
	}

	@Test
	public void changePasswordNeedsTheOldOneAndTheUserLogsInAgain() {
		String mobile = newMobile();
		Activity change = open(myself(register(mobile)), R.id.change_password);
		// A wrong old password with a valid new pair is refused with a toast and starts nothing.
		fillPasswords(change, "000000", "654321", "654321");
		AppHost.click(change, R.id.text_commit);
		assertEquals("旧密码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(change).getNextStartedActivity());

		fillPasswords(change, PASSWORD, "654321", "654321");
		AppHost.click(change, R.id.text_commit);
		// A successful change logs the user out and opens log-in, where only the new password is
		// then tried.
		Activity login = AppHost.next(change);
		assertEquals(LoginActivity.class, login.getClass());
		assertFalse(MyApplication.getInstance().getSpUtil().isLogin());
		AppHost.type(login, R.id.input_password, "654321");
		AppHost.click(login, R.id.text_login);
		assertEquals(HomeActivity.class, AppHost.next(login).getClass());
	}

	@Test
	public void feedbackIsSentWithThePhoneNumberAndTheScreenCloses() {
		Activity feedback = feedback(myself(AppHost.signIn("13800000001", PASSWORD)));
		// nanoTime makes the content unique, so the newest feedback on the server can only be this
		// one.
		String content = "希望多一些面试题 " + System.nanoTime();
		AppHost.type(feedback, R.id.text_feedback_content, content);
		AppHost.click(feedback, R.id.text_commit);
		AppHost.await(feedback::isFinishing);
		// last takes the newest entry of the server's feedback list.
		JsonObject sent = last(AppHost.server().account.feedback());
		assertEquals(content, sent.get("f_content").getAsString());
		// The contact is the signed-in number after the "手机号:" prefix.
		assertEquals("手机号:13800000001", sent.get("f_contact").getAsString());
	}

	@Test
	public void aboutShowsTheVersionAndALongPressCopiesTheAccount() {
		Activity about = open(myself(AppHost.signIn("13800000001", PASSWORD)), R.id.about);
		assertEquals("版本号: V 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		// A long press on the logo puts the account name on the clipboard.
		about.findViewById(R.id.about_logo).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("sample_account", clipboard.getText().toString());
	}

	@Test
	public void logOutEndsTheSessionOnTheServerAndOpensLogIn() {
		Activity myself = myself(AppHost.signIn("13800000001", PASSWORD));
		// The session is read before logging out, while it is still stored on the device.
		String session = MyApplication.getInstance().getSpUtil().getSession();
		// Before log-out the server accepts the session: errcode 0.
		assertEquals(0, call("GET", "utils/message/more/", session, null).get("errcode").getAsInt());
		AppHost.click(myself, R.id.text_logout);
		assertEquals(LoginActivity.class, AppHost.next(myself).getClass());
		assertFalse(MyApplication.getInstance().getSpUtil().isLogin());
		// The log-out reaches the server asynchronously. The same session is polled until the
		// server answers 10000, the code aLostSessionSendsTheUserToLogIn treats as an unknown
		// session.
		AppHost.await(() -> call("GET", "utils/message/more/", session, null).get("errcode").getAsInt() == 10000);
	}

	// ---------------------------------------------------------------- what a user does

	private static String newMobile() {
		// "137" and eight digits of the microsecond count, zero-padded. A count of 1234567890123
		// µs gives 67890123, so the number is "13767890123", always eleven digits.
		return String.format("137%08d", System.nanoTime() / 1000 % 100000000L);
	}

	private static void fill(Activity form, String mobile, String password, String again) {
		// Mobile, password and its repeat, in the form's order; each call replaces what the field
		// held.
		AppHost.type(form, R.id.input_mobile, mobile);
		AppHost.type(form, R.id.input_password, password);
		AppHost.type(form, R.id.input_password_confirm, again);
	}

	private static void fillPasswords(Activity change, String old, String password, String again) {
		// Old password, new one and its repeat on the change-password screen.
		AppHost.type(change, R.id.password_old, old);
		AppHost.type(change, R.id.password_new, password);
		AppHost.type(change, R.id.password_confirm, again);
	}

	/** "确定" on the dialog that asks before the SMS is sent. */
	private static void confirmDialog() {
		// Taps whatever dialog is the latest, so it must be called right after the form's "下一步"
		// click.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	/** A new user, registered with PASSWORD through the app: returns its home. */
	private static Activity register(String mobile) {
		Activity landing = AppHost.next(AppHost.launch());
		AppHost.click(landing, R.id.text_register);
		Activity form = AppHost.next(landing);
		fill(form, mobile, PASSWORD, PASSWORD);
		AppHost.click(form, R.id.text_next);
		confirmDialog();
		Activity verify = AppHost.next(form);
		// The right code is typed on the first try, read directly from the server.
		AppHost.type(verify, R.id.input_vericode, AppHost.server().account.smsCode(mobile));
		AppHost.click(verify, R.id.text_next);
		Activity home = AppHost.next(verify);
		// the home's requests answered, as after a sign-in: one answered after a later log-out
		// would be a lost session, and its log-in screen the last one started
		AppHost.await(AppHost::answered);
		return home;
	}

	/** The profile, from the user row of the home's menu. */
	private static Activity myself(Activity home) {
		// The menu must be open before the user row can be tapped.
		AppHost.click(home, R.id.btn_menu);
		return open(home, R.id.user);
	}

	private static Activity open(Activity from, int id) {
		// Clicks the row or button, then takes the screen it started.
		AppHost.click(from, id);
		return AppHost.next(from);
	}

	private static Activity feedback(Activity myself) {
		return open(myself, R.id.feedback);
	}

	/** Taps the avatar row and then the dialog's camera or gallery item: returns what that started. */
	private static IntentForResult choosePhoto(Activity myself, int item) {
		// the device has its memory card, and its media store
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaStoreStandIn under the media store's authority, so the app's calls to
		// MediaStore reach it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		AppHost.click(myself, R.id.avatar);
		// The avatar row opens a dialog, and the item tapped there decides between camera and
		// gallery.
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		return shadowOf(myself).getNextStartedActivityForResult();
	}

	/**
	 * What the system's crop screen does: writes its 400×400 picture to the output it is given,
	 * and returns. The output's uri.
	 */
	private static Uri crop(Activity myself) throws IOException {
		// The crop is the next activity started for a result after the pick or capture was taken.
		IntentForResult crop = shadowOf(myself).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The uri the app wants the cropped picture written to.
		Uri output = crop.intent.getParcelableExtra("output");
		write(new File(output.getPath()), jpeg(400, 400));
		// The result's intent is empty, so the app must read the file it named itself.
		shadowOf(myself).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		return output;
	}

	/** The avatar the stand-in keeps for the user is the cropped picture. */
	private static void assertAvatarOnServer(String mobile, Uri cropped) throws IOException {
		// The server's avatar field is a URL it serves; the download must equal the cropped file
		// byte for byte.
		String avatar = signInOnServer(mobile, PASSWORD).getAsJsonObject("data").get("avatar").getAsString();
		assertArrayEquals(Files.readAllBytes(new File(cropped.getPath()).toPath()), download(avatar));
	}

	private static byte[] jpeg(int width, int height) {
		// A solid blue bitmap compressed to JPEG at quality 90, so the bytes are a real picture of
		// the given size.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static void write(File file, byte[] content) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
	}

	private static JsonObject last(com.google.gson.JsonArray items) {
		// An empty array throws here, since index -1 is out of range.
		return items.get(items.size() - 1).getAsJsonObject();
	}

	/**
	 * The device's media store, as far as the camera's intent needs it: a file the camera is to
	 * write is scanned to its own uri.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// true tells the system the provider loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Queries and changes answer nothing; only call is used.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- the stand-in, read back

	/** Signs in on the stand-in directly: its reply, with the user as the server keeps it. */
	private static JsonObject signInOnServer(String mobile, String password) {
		JsonObject json = new JsonObject();
		json.addProperty("mobile", mobile);
		// The password goes as its MD5, the form the server compares.
		json.addProperty("password", Md5.getMD5(password));
		return call("POST", "szgk/user/sign_in/", null, json.toString());
	}

	private static JsonObject call(String method, String path, String cookie, String body) {
		try {
			// The path is appended directly to the server's host.
			HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().host() + path).openConnection();
			connection.setRequestMethod(method);
			// A null cookie sends no Cookie header at all; an empty string, as the lost-session
			// test uses, still sends one.
			if (cookie != null) connection.setRequestProperty("Cookie", cookie);
			if (body != null) {
				// setDoOutput must precede getOutputStream, whose write sends the body before the
				// response is read.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Replies of 400 and above are read from the error stream, so a 403 with a JSON body
			// is parsed like any other reply instead of throwing.
			try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			// Rethrown unchecked so that callers, including lambdas passed to AppHost.await, need
			// no throws clause.
			throw new IllegalStateException(e);
		}
	}

	private static byte[] download(String url) throws IOException {
		// A plain GET of the whole body at the URL.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
