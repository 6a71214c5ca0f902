/*
 * Exercises the interview section under Robolectric: the home's interview page, the daily
 * question, practice, topics, past papers, classes, history, favourites and search, plus the rules
 * for recording, playback, paging and favourite marks. DATA is parsed once from
 * /stub/interview.json, the data that AppHost's server serves, so question and shown match screen
 * text and uploads against it. A typical test signs in, reaches a screen through tile and open,
 * records through answer or speak, and moves time with clock, which runs the main looper. It then
 * reads what was uploaded with lastAnswer or download. The @Before hook makes every clip 31 s long
 * and ready at once; one test replaces it to model slow loading.
 */
package com.garsarel.shangzheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garsarel.shangzheng.adapter.InterviewSearchListAdapter;
import com.garsarel.shangzheng.bean.InterviewHistory;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.fragment.BasePager;
import com.garsarel.shangzheng.fragment.InterviewFragment;
import com.garsarel.shangzheng.fragment.InterviewHistoryQuestionPager;
import com.garsarel.shangzheng.fragment.InterviewQuestionPager;
import com.garsarel.shangzheng.fragment.InterviewSearchQuestionPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.xlistview.FlushListView;
import com.garsarel.shangzheng.xlistview.XListView;
import com.garsarel.stub.AppHost;
import com.garsarel.stub.Microphone;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterviewJobsTest {

	/**
	 * The account used by every test here, with the password 123456.
	 */
	private static final String STUDENT = "13800000001";

	/** The stand-in's data. */
	private static final JsonObject DATA = JsonParser.parseReader(new InputStreamReader(
			InterviewJobsTest.class.getResourceAsStream("/stub/interview.json"), StandardCharsets.UTF_8)).getAsJsonObject();

	@Before
	public void speaker() {
		// the speaker: every clip, the server's or a recording, lasts 31 s and is ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(31000, 0));
	}

	private static JsonObject question(int id) {
		for (JsonElement question : DATA.getAsJsonArray("questions")) {
			// Returns the first question in DATA with that id, or null if there is none.
			if (question.getAsJsonObject().get("id").getAsInt() == id) return question.getAsJsonObject();
		}
		return null;
	}

	/** The stand-in's question that the view shows. */
	private static JsonObject shown(View view) {
		for (JsonElement question : DATA.getAsJsonArray("questions")) {
			// Matches by content text: the first question in DATA whose content appears anywhere
			// in the view's texts wins.
			if (AppHost.texts(view).contains(question.getAsJsonObject().get("content").getAsString())) return question.getAsJsonObject();
		}
		throw new AssertionError("no question in " + AppHost.texts(view));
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
		// The home's fragments are searched for the InterviewFragment, because tiles on the
		// neighbouring page share ids and home.findViewById could return those.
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
		// performClick returns false when no click listener is set, so a button with no handler
		// fails here instead of silently doing nothing.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the device's clock run on at once, the recorder's polls and the players with it. */
	private static void clock(long millis) {
		// idleFor moves the shadowed clock forward and runs every message due in that span, such
		// as recorder timers and player progress updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The microphone: a few AMR frames where the recorder of the screen or page writes now. */
	private static byte[] speak(Object owner, int frames) throws IOException {
		// The owner's mr wrapper holds the shadowed MediaRecorder; the frames are written to its
		// current output path, which changes with each recording segment.
		Object recorder = ReflectionHelpers.getField(owner, "mr");
		MediaRecorder media = ReflectionHelpers.getField(recorder, "mMediaRecorder");
		byte[] amr = amr(frames);
		try (FileOutputStream out = new FileOutputStream(shadowOf(media).getOutputPath())) {
			out.write(amr);
		}
		// The bytes are returned so that the uploaded file can be compared with what was spoken.
		return amr;
	}

	/** An AMR-NB file: its 6-byte header, then 12.2 kbit/s frames of 32 bytes. */
	private static byte[] amr(int frames) {
		// The size is 6 + frames × 32; for example, 10 frames give 326 bytes.
		byte[] amr = new byte[6 + frames * 32];
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
		// Only the first byte of each 32-byte frame is set, and the rest stay zero.
		for (int i = 0; i < frames; i++) amr[6 + i * 32] = 0x3C;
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
		// 10 frames are written, then 31 s pass, which is past the 30 s minimum that confirm
		// requires.
		speak(owner, 10);
		clock(31000);
		tap(record.findViewById(R.id.confirm));
		tap(record.findViewById(R.id.commit));
		Dialog commit = ShadowDialog.getLatestDialog();
		tap(commit.findViewById(R.id.confirm_btn));
		// The record dialog closes once the commit has been handled.
		AppHost.await(() -> !record.isShowing());
	}

	private static JsonObject lastAnswer() {
		JsonArray answers = AppHost.server().interview.answers();
		// The server appends answers, so the last element is the newest; an empty list would throw
		// here.
		return answers.get(answers.size() - 1).getAsJsonObject();
	}

	/** The first clip the view lists. */
	private static AudioView firstAudio(View view) {
		// Unlike a search that checks isShown, this returns the first AudioView in a depth-first
		// walk whether or not it is shown.
		if (view instanceof AudioView) return (AudioView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AudioView audio = firstAudio(((ViewGroup) view).getChildAt(i));
				if (audio != null) return audio;
			}
		}
		return null;
	}

	/** Rates the marking shown on the page, with a comment, in its rating dialog. */
	private static void rate(View root) {
		tap(root.findViewById(R.id.start_comment));
		Dialog rating = ShadowDialog.getLatestDialog();
		((EditText) rating.findViewById(R.id.comment_content)).setText("讲得很透");
		// Index 1 is the second star.
		tap(((ViewGroup) rating.findViewById(R.id.comment_num)).getChildAt(1));
		tap(rating.findViewById(R.id.submit_comment));
		// The dialog closes once the rating has been submitted.
		AppHost.await(() -> !rating.isShowing());
	}

	/** Taps the list's row at the position, once the list shows it (not only its footer). */
	private static void row(ListView list, int position) {
		// getItemAtPosition counts header rows, and the child-count check waits until the row has
		// been laid out, so getChildAt returns that row rather than nothing or only the footer.
		AppHost.await(() -> list.getItemAtPosition(position) != null
				&& list.getChildCount() > position - list.getFirstVisiblePosition());
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pages of a question screen, once its questions have come. */
	private static <T> List<T> pages(Activity screen) {
		// mContentList stays null until the screen's questions have arrived and its pages are
		// built.
		AppHost.await(() -> ReflectionHelpers.getField(screen, "mContentList") != null);
		return ReflectionHelpers.getField(screen, "mContentList");
	}

	private static String text(BasePager page) {
		return AppHost.texts(page.mRootView);
	}

	/** Every question of the category among the user's favourites, as the favourite mark sends them. */
	private static void favourite(int category) throws JSONException {
		Network network = new Network();
		// The counter starts at the number of requests sent and drops on each reply; the await
		// holds until every favourite has been stored.
		int[] waiting = {0};
		for (JsonElement question : DATA.getAsJsonArray("questions")) {
			if (question.getAsJsonObject().get("category").getAsInt() != category) continue;
			waiting[0]++;
			// Each question in the category is posted as a favourite; a failure reply fails the
			// test.
			network.postFavoriteInterview(new JSONObject().put("question", question.getAsJsonObject().get("id").getAsString()),
					data -> waiting[0]--, (code, message) -> fail(message));
		}
		AppHost.await(() -> waiting[0] == 0);
	}

	/** The favourite questions of the first category (综合分析), from the interview page's more screen. */
	private static Activity favourites(Activity home) {
		// The title bar's right button opens the more screen, whose interview_collect opens the
		// favourite categories.
		Activity categories = open(tile(home, R.id.rl_title_right), R.id.interview_collect);
		assertEquals(InterviewFavoriteActivity.class, categories.getClass());
		AppHost.await(() -> text(categories).contains("综合分析"));
		// Row 0 is the first category, which the await above waits to be listed.
		row((ListView) categories.findViewById(R.id.favorites), 0);
		return AppHost.next(categories);
	}

	/** The phone's call state, as the telephony service tells the screen. */
	private static void phone(Activity screen, int state) {
		// The shadowed TelephonyManager tells its registered listeners about the new state; idling
		// delivers that to the screen.
		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] download(String url) throws IOException {
		// Fetches the uploaded audio from the URL the server reported, so the exact bytes can be
		// compared.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	// ---------------------------------------------------------------- the jobs

	/** D: the interview page shows the server's slideshow, a tap opens its link, and the daily question. */
	@Test
	public void theInterviewPageShowsTheSlideshowAndTheDailyQuestion() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		ViewPager banner = (ViewPager) interviewPage(home).findViewById(R.id.viewPager);
		View content = interviewPage(home).findViewById(R.id.question_content);
		// The banner and the daily question load separately, so both are awaited.
		AppHost.await(() -> banner.getAdapter() != null && !AppHost.texts(content).isEmpty());
		// Three slides, the number in DATA's slideshow.
		assertEquals(3, banner.getAdapter().getCount());
		// The link expected is the target_url of whichever slide is current.
		String link = DATA.getAsJsonArray("slideshow").get(banner.getCurrentItem()).getAsJsonObject().get("target_url").getAsString();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, which must start an
		// ACTION_VIEW for that slide's link.
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(link, started.getDataString());

		JsonObject daily = shown(content);
		// The question shown must be one of DATA's daily_questions ids.
		assertTrue(DATA.getAsJsonArray("daily_questions").contains(daily.get("id")));
	}

	/** D1: the daily question: reference answers (audio, text), a recorded answer heads my answers. */
	@Test
	public void theDailyQuestionIsAnsweredAndItsReferenceAnswersHeard() throws IOException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		Activity daily = tile(home, R.id.daily_practice);
		assertEquals(InterviewDailyPracticeActivity.class, daily.getClass());
		AppHost.await(() -> text(daily).contains("每日一题"));
		JsonObject question = shown(daily.findViewById(R.id.question));
		// The daily screen must show the same question as the home's interview page.
		assertEquals(question, shown(interviewPage(home).findViewById(R.id.question_content)));

		// the reference answer's audio plays in its dialog
		AppHost.click(daily, R.id.reference_answer);
		// The reference dialog is ready once it exists, is showing and has its play_state view.
		AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.play_state) != null);
		Dialog reference = ShadowDialog.getLatestDialog();
		// 1.5 s into a 31 s clip, 29.5 s remain, which the dialog shows as 00'29".
		clock(1500);
		assertTrue(text(reference), text(reference).contains("00'29\""));
		tap(reference.findViewById(R.id.cancel));
		// and its text
		Activity solution = open(daily, R.id.answer);
		assertEquals(ReferenceAnswerActivity.class, solution.getClass());
		// Only the text before the first <br/> is checked, since the screen may lay the rest out
		// differently.
		assertTrue(text(solution).contains(question.get("answer_text").getAsString().split("<br/>")[0]));

		// On the daily screen the activity both contains the record button and holds mr.
		answer(daily.getWindow().getDecorView(), daily);
		// the upload: the daily question (exam_type 4, no exam), 31 s; it heads my answers
		JsonObject sent = lastAnswer();
		assertEquals(question.get("id").getAsInt(), sent.get("question").getAsInt());
		// exam_type 4 with exam 0 marks a daily answer, and duration 31 matches the 31 s recorded.
		assertEquals(4, sent.get("exam_type").getAsInt());
		assertEquals(0, sent.get("exam").getAsInt());
		assertEquals(31, sent.get("duration").getAsInt());
		AudioView first = firstAudio(daily.findViewById(R.id.answers_list));
		// The new answer heads the list: the first clip plays the uploaded file and shows its 31
		// s.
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
		// Practice draws between 3 and 5 random questions.
		assertTrue(pages.size() >= 3 && pages.size() <= 5);
		InterviewQuestionPager page = pages.get(1);
		assertTrue(text(page).contains("实战答题"));
		// The second page shows its position as "2/" followed by the total.
		assertTrue(text(page).contains("2/" + pages.size()));

		// On practice screens each page holds its own mr, so the page is the owner.
		answer(page.mRootView, page);
		JsonObject sent = lastAnswer();
		// The question named in the upload must be the one on the page answered.
		assertTrue(text(page).contains(question(sent.get("question").getAsInt()).get("content").getAsString()));
		assertEquals(2, sent.get("exam_type").getAsInt());
		// exam_type 2 is practice, and its exam id is above 0: the session just started.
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
		// Four categories are listed; row 1, the second, is opened below.
		assertEquals(4, list.getAdapter().getCount());
		row(list, 1);
		Activity practice = AppHost.next(topics);
		assertEquals(InterviewActivity.class, practice.getClass());
		List<InterviewQuestionPager> pages = pages(practice);
		for (InterviewQuestionPager page : pages) {
			// Every page of the practice names the chosen category in parentheses.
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
		// Awaiting one province waits for the list to load; row 0 then opens the first province.
		AppHost.await(() -> text(provinces).contains("广东"));
		row((ListView) provinces.findViewById(R.id.province_list), 0);
		Activity beijing = AppHost.next(provinces);
		assertEquals(InterviewListActivity.class, beijing.getClass());
		AppHost.await(() -> text(beijing).contains("2015年北京市公务员面试真题"));
		assertTrue(text(beijing).contains("北京"));
		row((ListView) beijing.findViewById(R.id.exam_list), 0);
		Activity suite = AppHost.next(beijing);
		List<InterviewQuestionPager> pages = pages(suite);
		// The suite has four questions, and the first page shows the suite's title and question 1.
		assertEquals(4, pages.size());
		assertTrue(text(pages.get(0)).contains("2016年北京市公务员面试真题"));
		assertTrue(text(pages.get(0)).contains(question(1).get("content").getAsString()));

		// The provinces screen is still open under the others, and its departments button opens
		// the ministries.
		Activity ministries = open(provinces, R.id.departments);
		assertEquals(InterviewDepartmentsListActivity.class, ministries.getClass());
		AppHost.await(() -> text(ministries).contains("海关总署"));
		row((ListView) ministries.findViewById(R.id.province_list), 0);
		Activity tax = AppHost.next(ministries);
		AppHost.await(() -> text(tax).contains("2016年国家税务总局面试真题"));
		row((ListView) tax.findViewById(R.id.exam_list), 0);
		pages = pages(AppHost.next(tax));
		assertEquals(3, pages.size());
		// The ministry's suite has three questions, the third being question 13.
		assertTrue(text(pages.get(2)).contains(question(13).get("content").getAsString()));
	}

	/** D5: classes for a user who is not VIP: the interview courses; one opens its page. */
	@Test
	public void classesListTheCoursesOfWhichOneOpensItsPage() {
		// VIP is cleared, so the class tile shows the enrol label and opens the list of courses.
		AppHost.server().account.setVip(STUDENT, false);
		Activity home = AppHost.signIn(STUDENT, "123456");
		assertTrue(AppHost.texts(interviewPage(home).findViewById(R.id.my_class)).contains("我要报班"));
		Activity classes = tile(home, R.id.home_my_class);
		assertEquals(MyClassListActivity.class, classes.getClass());
		AppHost.await(() -> text(classes).contains("结构化面试冲刺班"));
		assertTrue(text(classes).contains("面试班级"));
		// Only interview courses are listed; a non-interview course in the server's data is left
		// out.
		assertFalse(text(classes).contains("行测申论基础班"));
		row((ListView) classes.findViewById(R.id.class_list), 1);
		// A course row opens its page as an ACTION_VIEW intent instead of an activity of the app.
		Intent page = shadowOf(classes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://example.com/courses/interview-sprint", page.getDataString());
	}

	/** D5: a course page that no app on the device opens: the tap opens nothing and the list stays. */
	@Test
	public void aCoursePageThatNoAppOpensLeavesTheClassesShowing() {
		AppHost.server().account.setVip(STUDENT, false);
		Activity classes = tile(AppHost.signIn(STUDENT, "123456"), R.id.home_my_class);
		AppHost.await(() -> text(classes).contains("结构化面试冲刺班"));
		// the device has no browser
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		row((ListView) classes.findViewById(R.id.class_list), 1);
		assertFalse(classes.isFinishing());
	}

	/**
	 * D7: history: a past session opens again; my answer and the teacher's correction are heard
	 * through one player, the question is answered again, and the marking is rated.
	 */
	@Test
	public void aPastSessionIsHeardAnsweredAgainAndItsMarkingRated() throws IOException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		// a session of real-combat practice with an answer, which a teacher then marks
		InterviewQuestionPager done = InterviewJobsTest.<InterviewQuestionPager>pages(tile(home, R.id.home_quick_view)).get(0);
		answer(done.mRootView, done);
		JsonObject answered = lastAnswer();
		// The answer is marked on the server with a 12-frame recording as the correction; the
		// correction is stored as the newest answer.
		AppHost.server().interview.correct("13900000001", answered.get("id").getAsInt(), amr(12));
		JsonObject correction = lastAnswer();

		Activity more = tile(home, R.id.rl_title_right);
		assertEquals(InterviewOtherActivity.class, more.getClass());
		Activity sessions = open(more, R.id.interview_history);
		assertEquals(InterviewHistoryListActivity.class, sessions.getClass());
		row((ListView) sessions.findViewById(R.id.history_list), 0);
		Activity history = AppHost.next(sessions);
		assertEquals(InterviewHistoryActivity.class, history.getClass());
		InterviewHistoryQuestionPager page = InterviewJobsTest.<InterviewHistoryQuestionPager>pages(history).get(0);
		AudioView mine = firstAudio(page.mRootView.findViewById(R.id.answers));
		AudioView teachers = firstAudio(page.mRootView.findViewById(R.id.corrects));
		assertEquals(answered.get("content_audio").getAsString(), mine.getPath());
		assertEquals(correction.get("content_audio").getAsString(), teachers.getPath());

		// the teacher's correction plays, then mine in its place
		tap(teachers);
		clock(1500);
		assertTrue(AppHost.texts(teachers), AppHost.texts(teachers).contains("00'38\""));
		// Tapping my clip goes through the same player: the correction stops, and its label
		// changes as shown below.
		tap(mine);
		clock(500);
		assertTrue(AppHost.texts(teachers).contains("00'40\""));
		// After 0.5 s of my 31 s clip, 30.5 s remain, shown as 00'30".
		assertTrue(AppHost.texts(mine), AppHost.texts(mine).contains("00'30\""));

		// answered again in the same session: the new answer heads mine
		answer(page.mRootView, page);
		JsonObject again = lastAnswer();
		// The new answer belongs to the same exam as the first, so it joins that session instead
		// of starting a new one.
		assertEquals(answered.get("exam").getAsInt(), again.get("exam").getAsInt());
		assertEquals(again.get("content_audio").getAsString(), firstAudio(page.mRootView.findViewById(R.id.answers)).getPath());

		// the marking rated
		rate(page.mRootView);
		assertTrue(text(page).contains("讲得很透"));
	}

	/**
	 * D8: favourites: the mark favourites and unfavourites a question while practising; the
	 * favourites list their categories, one opens its questions, more load at the last page, and
	 * the mark unfavourites there too.
	 */
	@Test
	public void favouritesAreMarkedWhilePractisingAndBrowsedByCategory() throws JSONException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		// All category-1 questions are favourites before practice starts, so the mark starts
		// checked.
		favourite(1);
		Activity topics = tile(home, R.id.home_special_image);
		AppHost.await(() -> text(topics).contains("综合分析"));
		row((ListView) topics.findViewById(R.id.category_list), 0);
		Activity practice = AppHost.next(topics);
		pages(practice);
		CheckedTextView mark = (CheckedTextView) practice.findViewById(R.id.text_collect);
		assertTrue(mark.isChecked());
		// Each tap toggles the mark, and its state changes only once the server has replied, hence
		// the awaits.
		AppHost.click(practice, R.id.text_collect);
		AppHost.await(() -> !mark.isChecked());
		AppHost.click(practice, R.id.text_collect);
		AppHost.await(() -> mark.isChecked());

		Activity questions = favourites(home);
		assertEquals(InterviewFavoriteQuestionActivity.class, questions.getClass());
		// The favourites screen loads 5 questions at first, so it shows 1/5.
		AppHost.await(() -> text(questions).contains("1/5"));
		assertTrue(text(questions).contains("综合分析"));
		ViewPager pager = (ViewPager) questions.findViewById(R.id.question_pager);
		// Showing the fifth, the last one loaded, loads the next page, which brings the total to
		// 7: 5/7.
		pager.setCurrentItem(4);
		AppHost.await(() -> text(questions).contains("5/7"));
		assertEquals(7, pager.getAdapter().getCount());
		CheckedTextView there = (CheckedTextView) questions.findViewById(R.id.text_collect);
		assertTrue(there.isChecked());
		AppHost.click(questions, R.id.text_collect);
		AppHost.await(() -> !there.isChecked());
		Activity after = open(tile(home, R.id.rl_title_right), R.id.interview_collect);
		// After the fifth question is unfavourited, the category counts 6.
		AppHost.await(() -> text(after).contains("6道"));
	}

	/** D9: search: a blank keyword finds nothing, harmlessly; a keyword finds questions, one opens. */
	@Test
	public void searchFindsQuestionsByKeyword() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		Activity search = open(tile(home, R.id.rl_title_right), R.id.interview_search);
		assertEquals(InterviewSearchActivity.class, search.getClass());
		XListView list = (XListView) search.findViewById(R.id.search_list);
		// A keyword of spaces must find nothing, show the toast and leave the screen open.
		AppHost.type(search, R.id.search_search, "  ");
		AppHost.click(search, R.id.search_action);
		AppHost.await(() -> "没有搜索到任何题目".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(search.isFinishing());

		String key = "你怎么看";
		// The expected count is every question in DATA whose content contains the keyword.
		int found = 0;
		for (JsonElement question : DATA.getAsJsonArray("questions")) {
			if (question.getAsJsonObject().get("content").getAsString().contains(key)) found++;
		}
		AppHost.type(search, R.id.search_search, key);
		AppHost.click(search, R.id.search_action);
		final int count = found;
		AppHost.await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count);
		// Position 1 is the first result, because position 0 is taken by the list's header; the
		// search with one result below relies on the same offset.
		row(list, 1);
		Activity question = AppHost.next(search);
		assertEquals(InterviewSearchQuestionActivity.class, question.getClass());
		InterviewSearchQuestionPager page = InterviewJobsTest.<InterviewSearchQuestionPager>pages(question).get(0);
		// The opened question must contain the keyword searched for.
		assertTrue(text(page), text(page).contains(key));
	}

	/** D9: a found question that carries my rating of its marking opens, its intent marshalled as a device does. */
	@Test
	public void aFoundQuestionWithMyRatingOpens() throws IOException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		InterviewQuestionPager done = InterviewJobsTest.<InterviewQuestionPager>pages(tile(home, R.id.home_quick_view)).get(0);
		// The question shown on the first page is recorded now, because it is answered, marked and
		// rated before it is searched for.
		JsonObject rated = shown(done.mRootView);
		answer(done.mRootView, done);
		AppHost.server().interview.correct("13900000001", lastAnswer().get("id").getAsInt(), amr(12));
		Activity sessions = open(tile(home, R.id.rl_title_right), R.id.interview_history);
		row((ListView) sessions.findViewById(R.id.history_list), 0);
		InterviewHistoryQuestionPager page = InterviewJobsTest.<InterviewHistoryQuestionPager>pages(AppHost.next(sessions)).get(0);
		// Rating the marking attaches the rating to this question, which the search result then
		// carries.
		rate(page.mRootView);

		Activity search = open(tile(home, R.id.rl_title_right), R.id.interview_search);
		XListView list = (XListView) search.findViewById(R.id.search_list);
		AppHost.type(search, R.id.search_search, rated.get("content").getAsString());
		AppHost.click(search, R.id.search_action);
		AppHost.await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		row(list, 1);
		final Intent[] started = {null};
		// The tap starts the question screen through an intent; the await captures it inside the
		// lambda.
		AppHost.await(() -> (started[0] = shadowOf(search).getNextStartedActivity()) != null);
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a Parcel and reading it back marshals its extras as a device
		// would, so every extra the search adds must survive parcelling.
		started[0].writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		// The extras are read with the test's class loader, so the app's own classes in them can
		// be unmarshalled.
		delivered.setExtrasClassLoader(InterviewJobsTest.class.getClassLoader());
		parcel.recycle();
		// The question screen is started from the marshalled intent, not the original one.
		Activity question = AppHost.show(delivered);
		InterviewSearchQuestionPager found = InterviewJobsTest.<InterviewSearchQuestionPager>pages(question).get(0);
		assertTrue(text(found), text(found).contains(rated.get("content").getAsString()));
	}

	/**
	 * Recording and playback: a call pauses the recording and its end resumes it, confirm waits
	 * for 30 s, the preview plays, the upload carries the merged recording and its fields, and a
	 * call pauses my answer playing in the list.
	 */
	@Test
	public void anAnswerIsRecordedAroundACallPreviewedUploadedAndPlayed() throws IOException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		Activity practice = tile(home, R.id.home_quick_view);
		InterviewQuestionPager page = InterviewJobsTest.<InterviewQuestionPager>pages(practice).get(0);
		tap(page.mRootView.findViewById(R.id.start_respondence));
		Dialog record = ShadowDialog.getLatestDialog();
		// 5 frames form the first segment, and then 10 s pass.
		byte[] first = speak(page, 5);
		clock(10000);
		// The call pauses the recording for 5 s, which must not count; when the call ends, a new
		// segment starts, which speak fills with 7 frames.
		phone(practice, TelephonyManager.CALL_STATE_RINGING);
		clock(5000);
		phone(practice, TelephonyManager.CALL_STATE_IDLE);
		byte[] second = speak(page, 7);
		// Recorded time is 10 + 15 = 25 s; the 5 s of the call are left out.
		clock(15000);
		// 25 s: too short to confirm
		assertTrue(text(record).contains("录音须超过30秒"));
		tap(record.findViewById(R.id.confirm));
		// Confirm under 30 s must not reveal commit.
		assertEquals(View.GONE, record.findViewById(R.id.commit).getVisibility());
		// 6 s more make 31 s, and confirm then reveals commit.
		clock(6000);
		assertTrue(text(record).contains("录音时长为4分钟"));
		tap(record.findViewById(R.id.confirm));
		assertEquals(View.VISIBLE, record.findViewById(R.id.commit).getVisibility());

		// the preview
		tap(record.findViewById(R.id.play));
		clock(1500);
		// The preview of the 31 s recording shows 00'29" after 1.5 s.
		assertTrue(text(record), text(record).contains("00'29\""));
		tap(record.findViewById(R.id.commit));
		Dialog commit = ShadowDialog.getLatestDialog();
		// The commit dialog states how many answers are left for the question, 5 before the first.
		assertTrue(text(commit), text(commit).contains("5"));
		tap(commit.findViewById(R.id.confirm_btn));
		AppHost.await(() -> !record.isShowing());

		JsonObject sent = lastAnswer();
		assertEquals(2, sent.get("type").getAsInt());
		assertEquals(2, sent.get("exam_type").getAsInt());
		assertEquals(31, sent.get("duration").getAsInt());
		assertTrue(text(page).contains(question(sent.get("question").getAsInt()).get("content").getAsString()));
		// The merged upload is the first segment whole followed by the second without its 6-byte
		// header: 166 + (230 - 6) = 390 bytes.
		byte[] merged = new byte[first.length + second.length - 6];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 6, merged, first.length, second.length - 6);
		assertArrayEquals(merged, download(sent.get("content_audio").getAsString()));

		// my answer plays until the phone rings
		AudioView mine = firstAudio(page.mRootView.findViewById(R.id.answers_list));
		tap(mine);
		clock(1500);
		assertTrue(AppHost.texts(mine), AppHost.texts(mine).contains("00'29\""));
		// The ringing call pauses my playing answer, so 3 s later its time still reads 00'29".
		phone(practice, TelephonyManager.CALL_STATE_RINGING);
		clock(3000);
		assertTrue(AppHost.texts(mine), AppHost.texts(mine).contains("00'29\""));
	}

	// ---------------------------------------------------------------- rules and slips

	/** A call during the preview of an answer leaves the microphone off: the answer sent is the one recorded. */
	@Test
	public void aCallDuringThePreviewStartsNoNewRecording() throws IOException {
		Activity practice = tile(AppHost.signIn(STUDENT, "123456"), R.id.home_quick_view);
		InterviewQuestionPager page = InterviewJobsTest.<InterviewQuestionPager>pages(practice).get(0);
		tap(page.mRootView.findViewById(R.id.start_respondence));
		Dialog record = ShadowDialog.getLatestDialog();
		byte[] spoken = speak(page, 10);
		clock(31000);
		tap(record.findViewById(R.id.confirm));
		// A call that starts and ends after confirm must not restart the microphone.
		phone(practice, TelephonyManager.CALL_STATE_RINGING);
		phone(practice, TelephonyManager.CALL_STATE_IDLE);
		// 241 s pass, past the 4-minute limit, and still no new segment is recorded.
		clock(241000);
		tap(record.findViewById(R.id.commit));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		AppHost.await(() -> !record.isShowing());
		// The upload is exactly the 10 frames spoken, 326 bytes.
		assertArrayEquals(spoken, download(lastAnswer().get("content_audio").getAsString()));
	}

	/** A refused microphone: once the user allows it, start answering opens the record dialog. */
	@Test
	public void startAnsweringRecordsOnceTheMicrophoneIsAllowed() {
		InterviewQuestionPager page = InterviewJobsTest.<InterviewQuestionPager>pages(tile(AppHost.signIn(STUDENT, "123456"), R.id.home_quick_view)).get(0);
		assertTrue(recordsOnceAllowed(page.mRootView.findViewById(R.id.start_respondence)));
	}

	/** The same on the daily question. */
	@Test
	public void theDailyQuestionRecordsOnceTheMicrophoneIsAllowed() {
		Activity daily = tile(AppHost.signIn(STUDENT, "123456"), R.id.daily_practice);
		AppHost.await(() -> text(daily).contains("每日一题"));
		assertTrue(recordsOnceAllowed(daily.findViewById(R.id.start_respondence)));
	}

	/** The same on a question of a past session. */
	@Test
	public void aPastSessionRecordsOnceTheMicrophoneIsAllowed() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		// Opening practice starts a session, so history has one to list.
		pages(tile(home, R.id.home_quick_view));
		Activity sessions = open(tile(home, R.id.rl_title_right), R.id.interview_history);
		row((ListView) sessions.findViewById(R.id.history_list), 0);
		InterviewHistoryQuestionPager page = InterviewJobsTest.<InterviewHistoryQuestionPager>pages(AppHost.next(sessions)).get(0);
		assertTrue(recordsOnceAllowed(page.mRootView.findViewById(R.id.start_respondence)));
	}

	/**
	 * Taps the record button while the user refuses the microphone, which the app tells, then
	 * again once the user allows it; whether the record dialog shows.
	 */
	private static boolean recordsOnceAllowed(View button) {
		// Microphone.allowed is a static switch that the permission check reads. The finally block
		// restores it, so a failure cannot leave later tests without a microphone.
		Microphone.allowed = false;
		try {
			// tap requires a click listener and runs the looper, so the refusal toast has been
			// posted before it is read.
			tap(button);
			assertEquals("请打开录音权限", ShadowToast.getTextOfLatestToast());
		} finally {
			Microphone.allowed = true;
		}
		tap(button);
		Dialog record = ShadowDialog.getLatestDialog();
		// The dialog counts only if it is showing and has the record view.
		return record != null && record.isShowing() && record.findViewById(R.id.record) != null;
	}

	/** The daily question's screen closing while an answer is recorded lets the microphone go. */
	@Test
	public void theDailyQuestionLetsTheMicrophoneGoWhenItsScreenCloses() throws IOException {
		Activity daily = tile(AppHost.signIn(STUDENT, "123456"), R.id.daily_practice);
		AppHost.await(() -> text(daily).contains("每日一题"));
		AppHost.click(daily, R.id.start_respondence);
		// The recorder is captured before the screen closes, so its state can be read after the
		// activity is gone.
		MediaRecorder microphone = ReflectionHelpers.getField(ReflectionHelpers.getField(daily, "mr"), "mMediaRecorder");
		speak(daily, 3);
		clock(5000);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(daily);
		// Destroying the screen mid-recording must put the shadowed recorder in the released
		// state.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
	}

	/** The same on the practice screen: the recording of its page ends with the screen. */
	@Test
	public void thePracticeLetsTheMicrophoneGoWhenItsScreenCloses() {
		Activity practice = tile(AppHost.signIn(STUDENT, "123456"), R.id.home_quick_view);
		InterviewQuestionPager page = InterviewJobsTest.<InterviewQuestionPager>pages(practice).get(0);
		page.mRootView.findViewById(R.id.start_respondence).performClick();
		MediaRecorder microphone = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mr"), "mMediaRecorder");
		clock(5000);
		// The activity is destroyed, not the page, so the page's recorder must be released through
		// the screen's teardown.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(practice);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
	}

	/**
	 * My answer slow to load, cancelled and tapped again: the second load has its own ten seconds,
	 * which the first one's do not cut short.
	 */
	@Test
	public void anAnswerTappedAgainAfterACancelledLoadKeepsLoading() throws IOException {
		InterviewQuestionPager page = InterviewJobsTest.<InterviewQuestionPager>pages(tile(AppHost.signIn(STUDENT, "123456"), R.id.home_quick_view)).get(0);
		answer(page.mRootView, page);
		// the network is slow: a clip does not load while the test looks
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(31000, -1));
		AudioView mine = firstAudio(page.mRootView.findViewById(R.id.answers_list));
		tap(mine);
		// The first load runs 7 s. Then one tap cancels it and the next starts a second load.
		clock(7000);
		tap(mine);
		tap(mine);
		// 4 s later, 11 s have passed since the first load but only 4 s since the second; an error
		// toast now would mean the first load's ten seconds had ended the second.
		clock(4000);
		assertFalse("加载错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The favourite mark follows the question shown when more favourites load: unfavouriting the
	 * first leaves the fifth's mark set once the next page comes.
	 */
	@Test
	public void theFavouriteMarkFollowsTheShownQuestionWhenMoreLoad() throws JSONException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		favourite(1);
		Activity questions = favourites(home);
		AppHost.await(() -> text(questions).contains("1/5"));
		CheckedTextView mark = (CheckedTextView) questions.findViewById(R.id.text_collect);
		// Unfavouriting the first question leaves 6 favourites, so the next page brings the count
		// to 5/6.
		AppHost.click(questions, R.id.text_collect);
		AppHost.await(() -> !mark.isChecked());
		((ViewPager) questions.findViewById(R.id.question_pager)).setCurrentItem(4);
		AppHost.await(() -> text(questions).contains("5/6"));
		// The mark must reflect the fifth question, still a favourite, not the first one's cleared
		// state.
		assertTrue(mark.isChecked());
	}

	/**
	 * A cancelled recording sends nothing; at 4 minutes a recording confirms by itself; a question
	 * takes at most 5 answers, the commit dialog counting down what is left.
	 */
	@Test
	public void aQuestionTakesFiveAnswersAndARecordingStopsAtFourMinutes() throws IOException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		InterviewQuestionPager page = InterviewJobsTest.<InterviewQuestionPager>pages(tile(home, R.id.home_quick_view)).get(0);
		View start = page.mRootView.findViewById(R.id.start_respondence);
		// The count before the test, so only this test's uploads are counted at the end.
		int sent = AppHost.server().interview.answers().size();
		tap(start);
		Dialog cancelled = ShadowDialog.getLatestDialog();
		speak(page, 3);
		clock(31000);
		// Cancelling after 31 s closes the dialog without sending.
		tap(cancelled.findViewById(R.id.cancel));
		assertFalse(cancelled.isShowing());

		for (int left = 5; left > 0; left--) {
			tap(start);
			Dialog record = ShadowDialog.getLatestDialog();
			assertTrue(record.isShowing());
			speak(page, 3);
			// The first answer is not confirmed by hand: at 241 s the recording stops at 4 minutes
			// and reveals commit by itself.
			if (left == 5) {
				clock(241000);
				assertEquals(View.VISIBLE, record.findViewById(R.id.commit).getVisibility());
			} else {
				clock(31000);
				tap(record.findViewById(R.id.confirm));
			}
			tap(record.findViewById(R.id.commit));
			Dialog commit = ShadowDialog.getLatestDialog();
			// The commit dialog counts down from 5 to 1 the answers still allowed.
			assertTrue(text(commit), text(commit).contains("还可以提交" + left + "次"));
			tap(commit.findViewById(R.id.confirm_btn));
			AppHost.await(() -> !record.isShowing());
		}
		assertEquals(sent + 5, AppHost.server().interview.answers().size());
		// The first upload, left to run 241 s, is sent as 240, the 4-minute limit.
		assertEquals(240, AppHost.server().interview.answers().get(sent).getAsJsonObject().get("duration").getAsInt());
		// Saved so the sixth tap can be shown to open no dialog.
		Dialog last = ShadowDialog.getLatestDialog();
		tap(start);
		// A sixth answer is refused with a toast.
		assertEquals("对不起，您已经提交5次答案，不能再答题", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the earlier one, so the sixth tap opened no new dialog.
		assertTrue(last == ShadowDialog.getLatestDialog());
	}

	/** The history list loads its next page of 20 at its end, and tells when there is no more. */
	@Test
	public void theHistoryListPagesByTwenty() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		// sessions enough for two pages, as real-combat practice starts them
		int[] waiting = {21};
		for (int i = 0; i < 21; i++) {
			new Network().getInterview(-1, -1, -1, data -> waiting[0]--, (code, message) -> fail(message));
		}
		AppHost.await(() -> waiting[0] == 0);
		Activity sessions = open(tile(home, R.id.rl_title_right), R.id.interview_history);
		FlushListView list = (FlushListView) sessions.findViewById(R.id.history_list);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 20 sessions.
		AppHost.await(() -> rows.getCount() == 20);
		pullUp(list);
		AppHost.await(() -> rows.getCount() > 20);
		// on to the end, where the list says so and asks no more
		while (!"没有更多历史".equals(ShadowToast.getTextOfLatestToast())) {
			int loaded = rows.getCount();
			pullUp(list);
			AppHost.await(() -> rows.getCount() > loaded || "没有更多历史".equals(ShadowToast.getTextOfLatestToast()));
		}
		int all = rows.getCount();
		// After the toast, half a second passes with no more rows, so the list asks for nothing
		// further.
		AppHost.pause(500);
		assertEquals(all, rows.getCount());
		for (int i = 1; i < rows.getCount(); i++) {
			// Ids must fall strictly down the list: newest first, with no row repeated.
			assertTrue(((InterviewHistory.History) rows.getItem(i - 1)).id > ((InterviewHistory.History) rows.getItem(i)).id);
		}
	}

	/** Pulls the list up at its end, as a finger does. */
	private static void pullUp(ListView list) {
		// Scrolls to the last row, so the drag starts at the list's end, where pulling up loads
		// more.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart, each 30 px higher, drag the finger 300 px up from y 500 to y
			// 200.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 500 - 30 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A search result whose keyword follows a tag shows the keyword whole. */
	@Test
	public void aSearchResultShowsTheKeywordThatFollowsATagWhole() {
		Activity search = open(tile(AppHost.signIn(STUDENT, "123456"), R.id.rl_title_right), R.id.interview_search);
		// The adapter is tested directly, with a question whose keyword follows a <br/> tag.
		Question found = new Question();
		found.category = "1";
		found.content = "某市开展了一项活动<br/>你怎么看";
		ArrayList<Question> results = new ArrayList<Question>();
		results.add(found);
		InterviewSearchListAdapter adapter = new InterviewSearchListAdapter(search, results);
		adapter.setKeywords("你怎么看");
		View row = adapter.getView(0, null, (ViewGroup) search.findViewById(R.id.search_list));
		// The row's text must contain the keyword whole, not split at the tag.
		assertTrue(AppHost.texts(row), AppHost.texts(row).contains("你怎么看"));
	}

	/** The favourite mark tapped, then the next question shown before the reply: the tapped one changes. */
	@Test
	public void theFavouriteMarkChangesTheQuestionTappedThoughTheNextIsShownBeforeTheReply() {
		Activity practice = tile(AppHost.signIn(STUDENT, "123456"), R.id.home_quick_view);
		pages(practice);
		List<Question> questions = ReflectionHelpers.getField(practice, "questions");
		// The favourite flags of the first two questions are recorded before the tap.
		String first = questions.get(0).is_favorite;
		String second = questions.get(1).is_favorite;
		CheckedTextView mark = (CheckedTextView) practice.findViewById(R.id.text_collect);
		// The tap sends a change for question 0, and the page then moves to question 1 before the
		// reply is handled.
		assertTrue(mark.performClick());
		((ViewPager) practice.findViewById(R.id.question_pager)).setCurrentItem(1);
		AppHost.await(AppHost::answered);
		assertEquals(second, questions.get(1).is_favorite);
		// Once the reply is handled, question 1 keeps its flag and the mark shows its state ("1"
		// being checked), while question 0's flag has changed.
		assertEquals("1".equals(second), mark.isChecked());
		assertFalse(first.equals(questions.get(0).is_favorite));
	}

	/** The home closed: the banner's auto-advance ends with it. */
	@Test
	public void theBannerStopsWhenTheHomeCloses() {
		Activity signedIn = AppHost.signIn(STUDENT, "123456");
		// A second home is built with the signed-in intent, so the test controls its lifecycle
		// through the controller.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, signedIn.getIntent()).setup();
		ViewPager banner = (ViewPager) interviewPage(controller.get()).findViewById(R.id.viewPager);
		AppHost.await(() -> banner.getAdapter() != null);
		InterviewFragment page = null;
		for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
			if (fragment instanceof InterviewFragment) page = (InterviewFragment) fragment;
		}
		Handler advance = ReflectionHelpers.getField(page, "mHandler");
		// While the home is running, its handler holds a pending message of what 0 for the
		// banner's next slide.
		assertTrue(advance.hasMessages(0));
		controller.pause().stop().destroy();
		// Pausing, stopping and destroying the home must remove that message, so the banner stops
		// advancing.
		assertFalse(advance.hasMessages(0));
	}

	/** The home recreated by the system, as on a turn of the device: the interview page shows again, its banner moving. */
	@Test
	public void theInterviewPageShowsAgainWhenTheHomeIsRecreated() {
		Activity signedIn = AppHost.signIn(STUDENT, "123456");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, signedIn.getIntent()).setup();
		View before = interviewPage(controller.get()).findViewById(R.id.question_content);
		AppHost.await(() -> !AppHost.texts(before).isEmpty());
		String daily = AppHost.texts(before);
		// recreate destroys the activity and builds a new one from its saved state, as a
		// configuration change does.
		controller.recreate();
		Activity home = controller.get();
		assertFalse(home.isFinishing());
		ViewPager banner = (ViewPager) interviewPage(home).findViewById(R.id.viewPager);
		AppHost.await(() -> banner.getAdapter() != null
				&& daily.equals(AppHost.texts(interviewPage(home).findViewById(R.id.question_content))));
		assertEquals(3, banner.getAdapter().getCount());
		clock(3500);
		// the banner shown moves on by itself
		assertEquals(1, banner.getCurrentItem());
	}

	/** The favourite questions' first page fails to come: the favourite mark does nothing. */
	@Test
	public void theFavouriteMarkDoesNothingWhenTheFavouritesFailToCome() throws JSONException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		favourite(1);
		Activity categories = open(tile(home, R.id.rl_title_right), R.id.interview_collect);
		AppHost.await(() -> text(categories).contains("综合分析"));
		// The server is down while the favourites screen opens, so its first page fails.
		AppHost.server().down = true;
		try {
			row((ListView) categories.findViewById(R.id.favorites), 0);
			Activity questions = AppHost.next(categories);
			AppHost.await(AppHost::answered);
			// The mark is tapped with no questions loaded; the screen must stay open.
			AppHost.click(questions, R.id.text_collect);
			assertFalse(questions.isFinishing());
		} finally {
			AppHost.server().down = false;
		}
	}
}
