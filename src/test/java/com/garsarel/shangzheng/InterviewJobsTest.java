package com.garsarel.shangzheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garsarel.shangzheng.fragment.BasePager;
import com.garsarel.shangzheng.fragment.InterviewFragment;
import com.garsarel.shangzheng.fragment.InterviewQuestionPager;

import com.garsarel.shangzheng.view.AudioView;

import com.garsarel.stub.AppHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterviewJobsTest {

	private static final String STUDENT = "13800000001";

	/** The stand-in's data. */
	private static final JsonObject DATA = JsonParser.parseReader(new InputStreamReader(
			InterviewJobsTest.class.getResourceAsStream("/stub/interview.json"), StandardCharsets.UTF_8)).getAsJsonObject();

	@Before
	public void speaker() {
		// the speaker: every clip, the server's or a recording, lasts 31 s and is ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(31000, 0));
	}

	private static String text(Activity activity) {
		return AppHost.texts(activity.getWindow().getDecorView());
	}

	private static String text(Dialog dialog) {
		return AppHost.texts(dialog.getWindow().getDecorView());
	}

	private static Activity open(Activity from, int id) {
		AppHost.click(from, id);
		return AppHost.next(from);
	}

	/** The home's interview page (the practice page beside it has tiles of the same ids). */
	private static View interviewPage(Activity home) {
		for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof InterviewFragment) return fragment.getView();
		}
		throw new AssertionError("no interview page");
	}

	/** Taps the tile of the home's interview page, and shows the screen it opens. */
	private static Activity tile(Activity home, int id) {
		tap(interviewPage(home).findViewById(id));
		return AppHost.next(home);
	}

	private static void tap(View view) {
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the device's clock run on at once, the recorder's polls and the players with it. */
	private static void clock(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The microphone: a few AMR frames where the recorder of the screen or page writes now. */
	private static byte[] speak(Object owner, int frames) throws IOException {
		Object recorder = ReflectionHelpers.getField(owner, "mr");
		MediaRecorder media = ReflectionHelpers.getField(recorder, "mMediaRecorder");
		byte[] amr = new byte[6 + frames * 32];
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
		for (int i = 0; i < frames; i++) amr[6 + i * 32] = 0x3C;
		try (FileOutputStream out = new FileOutputStream(shadowOf(media).getOutputPath())) {
			out.write(amr);
		}
		return amr;
	}

	/**
	 * Records a 31 s answer on the screen or page (owner holds its recorder) and submits it, as a
	 * user does: the record button, speaking, confirm, submit, and yes in the commit dialog.
	 */
	private static void answer(View page, Object owner) throws IOException {
		tap(page.findViewById(R.id.start_respondence));
		Dialog record = ShadowDialog.getLatestDialog();
		assertTrue(record.isShowing());
		speak(owner, 10);
		clock(31000);
		tap(record.findViewById(R.id.confirm));
		tap(record.findViewById(R.id.commit));
		Dialog commit = ShadowDialog.getLatestDialog();
		tap(commit.findViewById(R.id.confirm_btn));
		AppHost.await(() -> !record.isShowing());
	}

	private static JsonObject lastAnswer() {
		JsonArray answers = AppHost.server().interview.answers();
		return answers.get(answers.size() - 1).getAsJsonObject();
	}

	/** The first clip the view lists. */
	private static AudioView firstAudio(View view) {
		if (view instanceof AudioView) return (AudioView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AudioView audio = firstAudio(((ViewGroup) view).getChildAt(i));
				if (audio != null) return audio;
			}
		}
		return null;
	}

	/** Taps the list's row at the position, once the list shows it. */
	private static void row(ListView list, int position) {
		AppHost.await(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pages of a question screen, once its questions have come. */
	private static <T> List<T> pages(Activity screen) {
		AppHost.await(() -> ReflectionHelpers.getField(screen, "mContentList") != null);
		return ReflectionHelpers.getField(screen, "mContentList");
	}

	private static String text(BasePager page) {
		return AppHost.texts(page.mRootView);
	}

	// ---------------------------------------------------------------- the jobs

	/** D: the interview page shows the server's slideshow, a tap opens its link, and the daily question. */
	@Test
	public void theInterviewPageShowsTheSlideshowAndTheDailyQuestion() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		ViewPager banner = (ViewPager) interviewPage(home).findViewById(R.id.viewPager);
		assertEquals(3, banner.getAdapter().getCount());
		String link = DATA.getAsJsonArray("slideshow").get(banner.getCurrentItem()).getAsJsonObject().get("target_url").getAsString();
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(link, started.getDataString());

		boolean daily = false;
		String shown = AppHost.texts(interviewPage(home).findViewById(R.id.question_content));
		for (JsonElement id : DATA.getAsJsonArray("daily_questions")) {
			daily |= shown.contains(question(id.getAsInt()).get("content").getAsString());
		}
		assertTrue(shown, daily);
	}

	private static JsonObject question(int id) {
		for (JsonElement question : DATA.getAsJsonArray("questions")) {
			if (question.getAsJsonObject().get("id").getAsInt() == id) return question.getAsJsonObject();
		}
		return null;
	}

	/** D1: the daily question: reference answers (audio, text), a recorded answer heads my answers. */
	@Test
	public void theDailyQuestionIsAnsweredAndItsReferenceAnswersHeard() throws IOException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		Activity daily = tile(home, R.id.daily_practice);
		assertEquals(InterviewDailyPracticeActivity.class, daily.getClass());
		AppHost.await(() -> text(daily).contains("每日一题"));
		assertTrue(AppHost.texts(interviewPage(home).findViewById(R.id.question_content)).contains(
				AppHost.texts(daily.findViewById(R.id.question)).trim().replaceFirst("^\\(.*?\\)", "")));

		// the reference answer's audio plays in its dialog
		AppHost.click(daily, R.id.reference_answer);
		AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.play_state) != null);
		Dialog reference = ShadowDialog.getLatestDialog();
		clock(2000);
		assertTrue(text(reference), text(reference).contains("00'29\""));
		tap(reference.findViewById(R.id.cancel));
		// and its text
		Activity solution = open(daily, R.id.answer);
		assertEquals(ReferenceAnswerActivity.class, solution.getClass());
		assertTrue(text(solution).contains("参考答案"));

		answer(daily.getWindow().getDecorView(), daily);
		// the upload: the daily question (exam_type 4, no exam), 31 s; it heads my answers
		JsonObject sent = lastAnswer();
		assertTrue(AppHost.texts(daily.findViewById(R.id.question)).contains(
				question(sent.get("question").getAsInt()).get("content").getAsString()));
		assertEquals(4, sent.get("exam_type").getAsInt());
		assertEquals(0, sent.get("exam").getAsInt());
		assertEquals(31, sent.get("duration").getAsInt());
		AudioView first = firstAudio(daily.findViewById(R.id.answers_list));
		assertEquals(sent.get("content_audio").getAsString(), first.getPath());
		assertTrue(AppHost.texts(first).contains("00'31\""));
	}

	/** D2: real-combat practice: random questions; an answer is recorded and submitted on one. */
	@Test
	public void realCombatPracticeGivesRandomQuestionsToAnswer() throws IOException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		Activity practice = tile(home, R.id.home_quick_view);
		assertEquals(InterviewActivity.class, practice.getClass());
		List<InterviewQuestionPager> pages = pages(practice);
		assertTrue(pages.size() >= 3 && pages.size() <= 5);
		InterviewQuestionPager page = pages.get(1);
		assertTrue(text(page).contains("实战答题"));
		assertTrue(text(page).contains("2/" + pages.size()));

		answer(page.mRootView, page);
		JsonObject sent = lastAnswer();
		assertTrue(text(page).contains(question(sent.get("question").getAsInt()).get("content").getAsString()));
		assertEquals(2, sent.get("exam_type").getAsInt());
		assertTrue(sent.get("exam").getAsInt() > 0);
		assertEquals(sent.get("content_audio").getAsString(), firstAudio(page.mRootView.findViewById(R.id.answers_list)).getPath());
	}

	/** D3: special topics: the categories; one opens practice on its questions. */
	@Test
	public void specialTopicsPractiseOneCategory() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		Activity topics = tile(home, R.id.home_special_image);
		assertEquals(InterviewSpecialExerciseActivity.class, topics.getClass());
		ListView list = (ListView) topics.findViewById(R.id.category_list);
		AppHost.await(() -> text(topics).contains("应急应变"));
		assertEquals(4, list.getAdapter().getCount());
		row(list, 1);
		Activity practice = AppHost.next(topics);
		assertEquals(InterviewActivity.class, practice.getClass());
		List<InterviewQuestionPager> pages = pages(practice);
		for (InterviewQuestionPager page : pages) {
			assertTrue(text(page), text(page).contains("(组织管理)"));
			assertTrue(text(page).contains("面试专项"));
		}
	}

	/** D4: past papers by province, and by ministry; a suite opens practice on its questions. */
	@Test
	public void pastPapersOpenBySuiteOfAProvinceOrAMinistry() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		Activity provinces = tile(home, R.id.home_suite_view);
		assertEquals(InterviewProvinceListActivity.class, provinces.getClass());
		AppHost.await(() -> text(provinces).contains("广东"));
		row((ListView) provinces.findViewById(R.id.province_list), 0);
		Activity beijing = AppHost.next(provinces);
		assertEquals(InterviewListActivity.class, beijing.getClass());
		AppHost.await(() -> text(beijing).contains("2015年北京市公务员面试真题"));
		assertTrue(text(beijing).contains("北京"));
		row((ListView) beijing.findViewById(R.id.exam_list), 0);
		Activity suite = AppHost.next(beijing);
		List<InterviewQuestionPager> pages = pages(suite);
		assertEquals(4, pages.size());
		assertTrue(text(pages.get(0)).contains("2016年北京市公务员面试真题"));
		assertTrue(text(pages.get(0)).contains(question(1).get("content").getAsString()));

		Activity ministries = open(provinces, R.id.departments);
		assertEquals(InterviewDepartmentsListActivity.class, ministries.getClass());
		AppHost.await(() -> text(ministries).contains("海关总署"));
		row((ListView) ministries.findViewById(R.id.province_list), 0);
		Activity tax = AppHost.next(ministries);
		AppHost.await(() -> text(tax).contains("2016年国家税务总局面试真题"));
		row((ListView) tax.findViewById(R.id.exam_list), 0);
		pages = pages(AppHost.next(tax));
		assertEquals(3, pages.size());
		assertTrue(text(pages.get(2)).contains(question(13).get("content").getAsString()));
	}

	/** D5: classes for a user who is not VIP: the interview courses; one opens its page. */
	@Test
	public void classesListTheCoursesOfWhichOneOpensItsPage() {
		AppHost.server().account.setVip(STUDENT, false);
		Activity home = AppHost.signIn(STUDENT, "123456");
		assertTrue(AppHost.texts(interviewPage(home).findViewById(R.id.my_class)).contains("我要报班"));
		Activity classes = tile(home, R.id.home_my_class);
		assertEquals(MyClassListActivity.class, classes.getClass());
		AppHost.await(() -> text(classes).contains("结构化面试冲刺班"));
		assertTrue(text(classes).contains("面试班级"));
		assertFalse(text(classes).contains("行测申论基础班"));
		row((ListView) classes.findViewById(R.id.class_list), 1);
		Intent page = shadowOf(classes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://example.com/courses/interview-sprint", page.getDataString());
	}
}
