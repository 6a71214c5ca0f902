/*
 * Drives the app's home screen end to end under Robolectric. Each test first builds server-side
 * state through one shared Network: it signs up a fresh student, uploads or marks recordings, or
 * answers exercises. It then signs in through AppHost and reads or clicks the resulting views.
 * Network callbacks write into the one-slot reply array, which awaitReply clears and waits on, so
 * every request is followed by awaitReply before the next is sent. Because newStudent and
 * answerMarkedByTheTeacher sign the Network in as different users, their order decides whose
 * account later requests use.
 */
package com.garsarel.shangzheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garsarel.shangzheng.bean.InterviewCorrect;
import com.garsarel.shangzheng.data.Question;
import com.garsarel.shangzheng.fragment.MenuFragment;
import com.garsarel.shangzheng.network.FormFile;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.Md5;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.CustomViewPager;
import com.garsarel.shangzheng.view.MagicIntView;
import com.garsarel.shangzheng.view.ScoreView;
import com.garsarel.stub.AppHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The home screen, its side menu, the message reminders and messages, and the ability radar with
 * the data report, each from the launcher against the stand-in server. What a test needs to have
 * happened before (a sign-up, a teacher's marking, answered exercises) it does through the app's
 * Network, as the app's screens would.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private static final String PASSWORD = "123456";
	private static final String TEACHER = "13900000001";
	/**
	 * Starts at a random value below 9000000 and is incremented on each use, so every newStudent
	 * in one run formats a different mobile.
	 */
	private static int serial = new Random().nextInt(9000000);

	private final Network network = new Network();
	/**
	 * The slot the Network callbacks fill and awaitReply polls. It is cleared before each wait so
	 * an earlier reply is never taken for the new one.
	 */
	private final Object[] reply = new Object[1];

	// ---------------------------------------------------------------- the jobs

	@Test
	public void theMenuSwitchesThePagesShowsTheUserAndOpensTheProfile() throws Exception {
		// The nickname and photo are changed on the server before signing in, so the menu must
		// load them instead of showing defaults.
		String mobile = newStudent();
		network.patchReviseUserNickname(new JSONObject().put("u_nick", "小周"), data -> reply[0] = data, this::fail);
		awaitReply();
		network.patchReviseUserPhoto(photo(), data -> reply[0] = data, this::fail);
		awaitReply();

		Activity home = AppHost.signIn(mobile, PASSWORD);
		CustomViewPager pager = (CustomViewPager) home.findViewById(R.id.mViewPager);
		// The home opens on page index 1; btn1 moves to page 0 and btn3 back to page 1.
		assertEquals(1, pager.getCurrentItem());

		AppHost.click(home, R.id.btn_menu);
		assertEquals("小周", text(home, R.id.nick_name));
		assertEquals(mobile, text(home, R.id.phone));
		ImageView photo = (ImageView) home.findViewById(R.id.user_photo);
		// The photo loads asynchronously. isAvatar stays true while no bitmap or the default
		// avatar is shown, so the wait ends only when the uploaded picture appears.
		AppHost.await(() -> !isAvatar(photo.getDrawable()));

		AppHost.click(home, R.id.btn1);
		assertEquals(0, pager.getCurrentItem());
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.btn3);
		assertEquals(1, pager.getCurrentItem());

		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.photo);
		// Both the photo and the user row must open MyselfActivity.
		assertEquals(MyselfActivity.class, AppHost.next(home).getClass());
		AppHost.click(home, R.id.user);
		assertEquals(MyselfActivity.class, AppHost.next(home).getClass());
	}

	@Test
	public void unreadMessagesShowRedDotsUntilTheyAreRead() throws Exception {
		String mobile = newStudent();
		answerMarkedByTheTeacher();

		Activity home = AppHost.signIn(mobile, PASSWORD);
		// One message waits, so three dots are expected.
		AppHost.await(() -> redDots(home) == 3);

		// the user reads the message and, back home, closes the menu
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.message);
		Activity messages = AppHost.next(home);
		AppHost.await(() -> list(messages).getCount() == 1);
		// Opening the message and leaving its details, then toggling the menu, must clear all
		// three dots.
		click(list(messages), 0);
		AppHost.next(messages);
		AppHost.click(home, R.id.btn_menu);
		AppHost.await(() -> redDots(home) == 0);
	}

	@Test
	public void aMessageOpensTheMarkedAnswerAndIsThenRead() throws Exception {
		String mobile = newStudent();
		answerMarkedByTheTeacher();

		Activity home = AppHost.signIn(mobile, PASSWORD);
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.message);
		Activity messages = AppHost.next(home);
		ListView list = list(messages);
		AppHost.await(() -> list.getCount() == 1);
		assertTrue(AppHost.texts(list).contains("【通知】老师批改了你的回答点击查看"));
		assertFalse(readMark(list, 0));

		click(list, 0);
		// The intent is kept so receiveResult can answer the very request that opened the details.
		Intent opened = shadowOf(messages).peekNextStartedActivity();
		Activity details = AppHost.next(messages);
		assertEquals(InterviewReadDetailsActivity.class, details.getClass());
		// the question with the student's answer and the teacher's correction
		AppHost.await(() -> AppHost.texts(details.findViewById(R.id.question)).contains("互联网+政务服务"));
		assertEquals(1, clips(details.findViewById(R.id.answer_list)));
		assertEquals(1, clips(details.findViewById(R.id.read_list)));

		// Returning with RESULT_CANCELED and no data still marks the message read. readMark
		// rebuilds the row from the adapter on every poll, so it sees the refreshed state.
		shadowOf(messages).receiveResult(opened, Activity.RESULT_CANCELED, null);
		AppHost.await(() -> readMark(list, 0));
	}

	@Test
	public void theRadarShowsTheScoresOfTheAnswersAndOpensTheDataReport() throws Exception {
		String mobile = newStudent();
		// 言语理解 (group 1): one right, one wrong; 判断推理 (group 3): one right
		answer(10100, true, false);
		answer(30100, true);

		Activity home = AppHost.signIn(mobile, PASSWORD);
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.btn1);
		ScoreView radar = (ScoreView) home.findViewById(R.id.home_report_view);
		// Traced: group 1 has 1 of 2 right, giving 50; group 3 has 1 of 1 right, giving 100; the
		// other three groups have no answers, giving 0. The scores are drawn in group order.
		AppHost.await(() -> "50 0 100 0 0".equals(scores(radar)));

		radar.performClick();
		Activity report = AppHost.next(home);
		assertEquals(UserReportActivity.class, report.getClass());
		View forecast = report.findViewById(R.id.user_report_forecast_view);
		View exercise = report.findViewById(R.id.user_report_exercise_view);
		// the forecast is the mean of the five scores; 3 answers, 67% right, in 2 exercises
		AppHost.await(() -> "30".equals(text(forecast, R.id.text_forecast))
				&& "3".equals(text(exercise, R.id.text_answer_count))
				&& "67".equals(text(exercise, R.id.text_correct_rate))
				&& "2".equals(text(exercise.findViewById(R.id.stat_item_exercise_count), R.id.text_content)));
	}

	@Test
	public void theHomeRecreatedByTheSystemShowsTheSameMenu() throws Exception {
		String mobile = newStudent();
		AppHost.signIn(mobile, PASSWORD);
		// Builds a HomeActivity directly from the signed-in state, then recreate destroys and
		// rebuilds it as the system would. After that the menu must still show the mobile and the
		// default name.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		AppHost.await(AppHost::answered);
		controller.recreate();
		Activity home = controller.get();
		AppHost.await(AppHost::answered);
		assertFalse(home.isFinishing());
		AppHost.click(home, R.id.btn_menu);
		assertEquals(mobile, text(home, R.id.phone));
		assertEquals("用户1000" + MyApplication.getInstance().getSpUtil().getUserId(), text(home, R.id.nick_name));
	}

	@Test
	public void aMenuNotYetShownTakesTheUserWithAPhotoOnTheDevice() {
		Activity home = AppHost.signIn("13800000001", PASSWORD);
		MyApplication.getInstance().setUserPhotoUri(Uri.parse("content://media/external/images/media/7"));
		// There is no assertion: the test passes when initData runs without throwing while a photo
		// Uri is set and the fragment was never attached.
		new MenuFragment((HomeActivity) home).initData();
	}

	// ---------------------------------------------------------------- the rules they rest on

	@Test
	public void aTeachersMessageOpensTheStudentsAnswerToMark() throws Exception {
		newStudent();
		// The Network is still signed in as the student from newStudent, so the upload belongs to
		// that student.
		uploadAnswer();

		Activity home = AppHost.signIn(TEACHER, PASSWORD);
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.message);
		Activity messages = AppHost.next(home);
		ListView list = list(messages);
		// the newest message: the answer just uploaded
		AppHost.await(() -> list.getCount() > 0);
		// Row 0 is built afresh from the adapter, so the text reflects the current data.
		assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).contains("学生提交了新的回答"));

		click(list, 0);
		Intent opened = shadowOf(messages).peekNextStartedActivity();
		Activity details = AppHost.next(messages);
		assertEquals(InterviewTeacherReadDetailsActivity.class, details.getClass());
		AppHost.await(() -> clips(details.findViewById(R.id.student_answers)) == 1);
		// For an answer not yet marked, the teacher block is expected to stay hidden.
		assertEquals(View.GONE, details.findViewById(R.id.teacher).getVisibility());

		shadowOf(messages).receiveResult(opened, Activity.RESULT_CANCELED, null);
		AppHost.await(() -> readMark(list, 0));
	}

	@Test
	public void aNewUserIsNamedByItsIdAndHasNoMessages() throws Exception {
		String mobile = newStudent();

		Activity home = AppHost.signIn(mobile, PASSWORD);
		AppHost.click(home, R.id.btn_menu);
		// no nickname yet: "用户1000" and the user's id
		assertEquals("用户1000" + MyApplication.getInstance().getSpUtil().getUserId(), text(home, R.id.nick_name));
		AppHost.click(home, R.id.message);
		Activity messages = AppHost.next(home);
		AppHost.await(() -> messages.findViewById(R.id.no_message).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(messages).getVisibility());
	}

	@Test
	public void aRadarOfFourScoresDrawsABadgeForEach() {
		ScoreView radar = new ScoreView(RuntimeEnvironment.getApplication());
		// The view gets the same 480 by 480 size that scores draws it on.
		radar.layout(0, 0, 480, 480);
		// With four scores instead of five, exactly four numbers are drawn, in order.
		radar.setScores(new int[]{50, 0, 100, 20});
		assertEquals("50 0 100 20", scores(radar));
	}

	@Test
	public void aReportFigureCountedAtOnceIsNotCountedAgainWhenItComesIntoSight() {
		MagicIntView figure = new MagicIntView(RuntimeEnvironment.getApplication());
		// The value is rendered at once. The later startMagic must leave it at 1000 rather than
		// count again, which is checked after 500 ms.
		figure.render(1000, false);
		AppHost.await(() -> "1000".equals(figure.getText().toString()));
		figure.startMagic();
		AppHost.pause(500);
		assertEquals("1000", figure.getText().toString());
	}

	// ---------------------------------------------------------------- what happened before

	/** A new student, signed up with the SMS code the stand-in sent; the app's Network is signed in as it. */
	private String newStudent() throws JSONException {
		// For example, serial 42 gives "13700000042"; the value is always zero-padded to eight
		// digits after the prefix.
		String mobile = String.format("137%08d", serial++);
		AppHost.server();
		JSONObject json = new JSONObject().put("mobile", mobile);
		network.postSignUpSendSms(json, () -> reply[0] = true, this::fail);
		awaitReply();
		// The SMS code is read from the server's account store for this mobile. The password is
		// sent as its MD5 hash, as the teacher's sign-in also does.
		json.put("password", Md5.getMD5(PASSWORD)).put("sms_code", AppHost.server().account.smsCode(mobile));
		network.postSignUp(json, () -> reply[0] = true, this::fail);
		awaitReply();
		return mobile;
	}

	/**
	 * The student uploads an answer; the teacher signs in and marks it, the newest answer waiting.
	 */
	private void answerMarkedByTheTeacher() throws Exception {
		uploadAnswer();
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("type", "3");
		fields.put("duration", "2");
		network.postSignIn(new JSONObject().put("mobile", TEACHER).put("password", Md5.getMD5(PASSWORD)),
				() -> reply[0] = true, this::fail);
		awaitReply();
		network.getInterviewReadAwaitList(0, 2, data -> reply[0] = data, this::fail);
		// awaitReply returns Object, so the reply is cast to InterviewCorrect. If no answer is
		// waiting, get throws and the test fails.
		List<InterviewCorrect.Correct> waiting = ((InterviewCorrect) awaitReply()).answers;
		network.patchUpLodCorrect(waiting.get(waiting.size() - 1).id, recording(), fields, data -> reply[0] = data, this::fail);
		awaitReply();
	}

	/** The student records an answer to interview question 1 and uploads it. */
	private void uploadAnswer() throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("question", "1");
		fields.put("type", "2");
		fields.put("duration", "3");
		network.postUpLodAnswer(recording(), fields, data -> reply[0] = data, this::fail);
		awaitReply();
	}

	/** A new exercise of the question type, its questions answered right or wrong in turn, submitted. */
	private void answer(int type, boolean... right) throws JSONException {
		// The one-element array lets the callback hand the exercise id out to the loop below.
		final int[] exercise = new int[1];
		network.getExercisesList(type, (id, materials, questions) -> {
			exercise[0] = id;
			reply[0] = questions;
		}, this::fail);
		@SuppressWarnings("unchecked")
		List<Question> questions = (List<Question>) awaitReply();
		// right.length must not exceed the questions returned, or get(i) throws.
		for (int i = 0; i < right.length; i++) {
			String answer = rightAnswer(questions.get(i).getId());
			JSONObject json = new JSONObject().put("e_id", exercise[0]).put("q_id", questions.get(i).getId())
					.put("q_time", 10).put("q_answer", right[i] ? answer : answer.equals("D") ? "A" : "D");
			network.postExercisesSingleAnswerSubmit(json, () -> reply[0] = true, this::fail);
			awaitReply();
		}
		// The report request is awaited like every other request, so nothing is still in flight
		// when the caller goes on.
		network.getExercisesHistoryListReport(exercise[0], 1, data -> reply[0] = data, this::fail);
		awaitReply();
	}

	/** The question's answer in the stand-in's question bank. */
	private static String rightAnswer(int question) {
		// The bank is read and parsed anew on every call, and the resource must be on the
		// classpath.
		JsonObject bank = JsonParser.parseReader(new InputStreamReader(
				AppHost.class.getResourceAsStream("/stub/exercises.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement item : bank.getAsJsonArray("questions")) {
			if (item.getAsJsonObject().get("id").getAsInt() == question) {
				return item.getAsJsonObject().get("answer").getAsString();
			}
		}
		// An id missing from the bank fails the test instead of returning null.
		throw new AssertionError("no question " + question);
	}

	/** The reply to the request just sent: the main looper delivers it only while this waits. */
	private Object awaitReply() {
		reply[0] = null;
		// Clearing after the request was sent is still correct, since the reply can only arrive
		// during this wait.
		AppHost.await(() -> reply[0] != null);
		return reply[0];
	}

	private void fail(int code, String message) {
		// Any error callback from the server fails the test with its code and message.
		throw new AssertionError("server error " + code + ": " + message);
	}

	/** A small file where the recorder writes, as the microphone would. */
	private static FormFile recording() throws IOException {
		File file = File.createTempFile("answer", ".amr");
		// The file holds only the AMR header line: enough to upload, but not real audio.
		Files.write(file.toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		return new FormFile("answer.amr", file, "content_audio", "audio/amr");
	}

	private static File photo() throws IOException {
		File file = File.createTempFile("photo", ".png");
		// A new BufferedImage is all zeros, so this writes a 60 by 60 black PNG.
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	// ---------------------------------------------------------------- reading the screen

	private static String text(Activity activity, int id) {
		// The search starts at the decor view, so views inside fragments and the side menu are
		// found too.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
	}

	private static boolean isAvatar(Drawable drawable) {
		// A drawable that is not a bitmap counts as the default, as does a bitmap created from
		// R.drawable.avatar.
		return !(drawable instanceof BitmapDrawable)
				|| shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() == R.drawable.avatar;
	}

	/** The red message dots showing: in the menu and on both pages. */
	private static int redDots(Activity home) {
		List<View> dots = new ArrayList<View>();
		// findViewById would return only the first match; find collects every view with this id.
		find(home.getWindow().getDecorView(), R.id.message_reminding, dots);
		int shown = 0;
		for (View dot : dots) {
			if (dot.getVisibility() == View.VISIBLE) shown++;
		}
		return shown;
	}

	private static void find(View view, int id, List<View> into) {
		// The view itself is checked before its children, so a group carrying the id is counted
		// along with nested matches.
		if (view.getId() == id) into.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), id, into);
			}
		}
	}

	/** The recordings an audio list or row shows. */
	private static int clips(View view) {
		// An AudioView counts once, and its own children are not searched.
		if (view instanceof AudioView) return 1;
		int clips = 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clips += clips(((ViewGroup) view).getChildAt(i));
			}
		}
		return clips;
	}

	private static ListView list(Activity messages) {
		return (ListView) messages.findViewById(R.id.message_list);
	}

	private static void click(ListView list, int position) {
		// The row's position is passed as its id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static boolean readMark(ListView list, int position) {
		// getView without a convertView inflates a fresh row from the adapter's current data, so
		// the checkmark is never stale.
		View row = list.getAdapter().getView(position, null, list);
		return ((CheckedTextView) row.findViewById(R.id.isRead)).isChecked();
	}

	/** The numbers the radar draws, one per score. */
	private static String scores(ScoreView radar) {
		// The canvas matches the 480 by 480 layout. The ShadowCanvas records each drawText so the
		// texts can be read back.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		radar.draw(canvas);
		ShadowCanvas drawn = Shadow.extract(canvas);
		StringBuilder scores = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			String text = drawn.getDrawnTextEvent(i).text;
			// Only purely numeric texts are kept, so labels drop out. They are joined with single
			// spaces, for example "50 0 100 0 0".
			if (text.matches("\\d+")) scores.append(scores.length() == 0 ? "" : " ").append(text);
		}
		return scores.toString();
	}
}
