/*
 * Drives the homework and marking screens through Robolectric: each test signs in with AppHost,
 * clicks its way through the activities, and checks what the screens show and what the AppHost
 * server has received. Every test sets VIP on one account inside try/finally, so the flag is
 * cleared even when an assertion fails. The helpers chain together. homeworkList and interviewMore
 * open screens from home. tab and row find a list and a row in it. open and openNewest tap a row
 * and return the activity it starts. answer takes the record dialog all the way to an upload, and
 * back closes an activity and replays onResume on the one below it. Private state (mContentList,
 * mr, path) is read through field.
 */
package com.garsarel.shangzheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garsarel.shangzheng.bean.HomeWorkList;
import com.garsarel.shangzheng.fragment.BasePager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.stub.AppHost;
import com.garsarel.stub.Microphone;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Homework (VIP), a marked answer opened from a message, and a teacher's marking, each as users
 * do it from the launcher against the stand-in server; the marking ends with the student hearing
 * the correction in the homework and rating it. VIP is set for the test's own student and taken
 * back at the end. Each test answers a homework of its own, and the teacher marks the newest
 * answer waiting, the one the test's student has just given.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

	/**
	 * Every account signs in with the password 123456. TEACHER marks answers in most tests, and in
	 * one test it is given homework of its own.
	 */
	private static final String STUDENT = "13800000002";
	private static final String OTHER_STUDENT = "13800000001";
	private static final String TEACHER = "13900000001";

	@Test
	public void homeworkAnsweredInFullMovesFromToDoToDone() throws Exception {
		// VIP is set before signing in because homeworkList expects the class tile to open the
		// homework list, which it does only for a VIP; the finally block below takes it back.
		AppHost.server().account.setVip(STUDENT, true);
		try {
			Activity home = AppHost.signIn(STUDENT, "123456");
			Activity list = homeworkList(home);
			ListView todo = tab(list, 0);
			// row returns the adapter position or -1, so awaiting a value above 0 waits until the
			// list has loaded and shows this homework past its first position.
			AppHost.await(() -> row(todo, "综合分析专项作业") > 0);
			// the footer asks for more: all of it is on the first page
			todo.findViewById(R.id.xlistview_footer_content).performClick();
			// A single footer tap must produce the no-more toast at once, which shows that the
			// first page already held every homework.
			assertEquals("没有更多作业了", ShadowToast.getTextOfLatestToast());
			// nothing done yet
			list.findViewById(R.id.rb_right).performClick();
			// The done tab's empty-state text is not inside its ListView, so the texts are read
			// from the list's parent.
			AppHost.await(() -> AppHost.texts((View) tab(list, 1).getParent()).contains("暂无作业"));
			// Switches back so that the to-do tab is current again before its rows are tapped.
			list.findViewById(R.id.rb_left).performClick();

			Activity homework = open(list, todo, "综合分析专项作业");
			// mContentList holds one pager per question, so its size is the number of questions in
			// this homework.
			List<?> pages = (List<?>) field(homework, "mContentList");
			assertEquals(3, pages.size());
			for (int i = 0; i < pages.size(); i++) {
				((ViewPager) homework.findViewById(R.id.question_pager)).setCurrentItem(i);
				// The pager object passed as the recorder owner is the one that holds the mr
				// recorder for its question.
				answer(page(homework, i).findViewById(R.id.start_respondence), pages.get(i));
				assertEquals(1, audioViews(page(homework, i).findViewById(R.id.answers)).size());
				// not marked yet: nothing to rate
				assertFalse(page(homework, i).findViewById(R.id.start_comment).isShown());
			}

			// every question answered: it has left the to-do list and is on the done one, which was
			// seen empty before
			back(homework, list);
			// The answered homework must leave the to-do list, while another homework stays in it,
			// so the reload did not simply empty the list.
			AppHost.await(() -> row(todo, "综合分析专项作业") < 0);
			assertTrue(row(todo, "应急应变专项作业") > 0);
			list.findViewById(R.id.rb_right).performClick();
			AppHost.await(() -> row(tab(list, 1), "综合分析专项作业") > 0);
		} finally {
			AppHost.server().account.setVip(STUDENT, false);
		}
	}

	@Test
	public void aMarkedAnswerOpensFromAMessageToBeAnsweredAgainAndRated() throws Exception {
		AppHost.server().account.setVip(OTHER_STUDENT, true);
		try {
			Activity home = AppHost.signIn(OTHER_STUDENT, "123456");
			// The text returned is the question just answered; later it is compared with what the
			// read screen shows.
			String question = answerFirstQuestion(home, "人际关系专项作业");
			// markNewestAnswer opens the last pending row, which is this student's answer just
			// given; the home that comes back is the teacher's, so the student signs in again
			// next.
			home = markNewestAnswer(signInAgain(home, TEACHER));
			home = signInAgain(home, OTHER_STUDENT);

			// The newest message opens the read screen for the marked answer.
			Activity read = markedAnswer(home);
			// The read screen's data has arrived once the label for the teacher's correction is
			// among its texts.
			AppHost.await(() -> AppHost.texts(read.getWindow().getDecorView()).contains("老师批改"));
			// the question, my answer and the teacher's correction
			assertEquals(question, text(read, R.id.question));
			// Exactly one clip each: the student's answer in answer_list and the teacher's
			// correction in read_list.
			assertEquals(1, audioViews(read.findViewById(R.id.answer_list)).size());
			assertEquals(1, audioViews(read.findViewById(R.id.read_list)).size());
			listen(audioViews(read.findViewById(R.id.read_list)).get(0));

			// On the read screen the activity itself holds mr, so it is both the recorder's owner
			// and the place where the new answer is recorded.
			answer(read.findViewById(R.id.microphone), read);
			// The new recording joins the earlier answer, which gives two clips.
			assertEquals(2, audioViews(read.findViewById(R.id.answer_list)).size());
			// An empty before-text confirms that the dialog opens with no earlier comment; 3 taps
			// the third star.
			rate(read.getWindow().getDecorView(), "", "讲得很清楚", 3);
			assertTrue(AppHost.texts(read.findViewById(R.id.show_comment)).contains("讲得很清楚"));
		} finally {
			AppHost.server().account.setVip(OTHER_STUDENT, false);
		}
	}

	@Test
	public void aTeacherMarksAnAnswerThatTheStudentHearsAndRates() throws Exception {
		AppHost.server().account.setVip(OTHER_STUDENT, true);
		try {
			Activity home = AppHost.signIn(OTHER_STUDENT, "123456");
			String question = answerFirstQuestion(home, "组织管理专项作业");

			// the teacher: the answer waits, newest last; it is listened to, marked and uploaded
			home = signInAgain(home, TEACHER);
			Activity more = interviewMore(home);
			AppHost.click(more, R.id.my_read);
			Activity marking = AppHost.next(more);
			ListView pending = tab(marking, 0);
			AppHost.await(() -> pending.getCount() > 0);
			// Counted before the answer is marked, so that the pending tab can later be checked to
			// be exactly one row shorter.
			int waiting = pending.getAdapter().getCount();
			Activity details = openNewest(marking, pending);
			assertEquals(question, text(details, R.id.question));
			// No correction is shown before the teacher records one.
			assertEquals(0, audioViews(details.findViewById(R.id.teacher_reads)).size());
			listen(audioViews(details.findViewById(R.id.student_answers)).get(0));
			answer(details.findViewById(R.id.microphone), details);
			assertEquals(1, audioViews(details.findViewById(R.id.teacher_reads)).size());

			// it has moved from the pending tab to the top of the marked one
			back(details, marking);
			// The pending list reloads on resume and must lose just the marked answer: waiting -
			// 1.
			AppHost.await(() -> pending.getAdapter().getCount() == waiting - 1);
			marking.findViewById(R.id.rb_right).performClick();
			ListView marked = tab(marking, 1);
			AppHost.await(() -> marked.getCount() > 0);
			// The top row of the marked tab must show a title that ends the question's text, so
			// the newest marking is listed first.
			assertTrue(question.endsWith(text(marked.getChildAt(0), R.id.title)));
			back(marking, more);
			back(more, home);

			// the student hears the correction in the homework and rates it; a second rating
			// edits the first
			home = signInAgain(home, OTHER_STUDENT);
			Activity list = homeworkList(home);
			ListView todo = tab(list, 0);
			AppHost.await(() -> row(todo, "组织管理专项作业") > 0);
			Activity homework = open(list, todo, "组织管理专项作业");
			View page = page(homework, 0);
			// The correction reaches the student inside the homework's own page, under reads.
			assertEquals(1, audioViews(page.findViewById(R.id.reads)).size());
			listen(audioViews(page.findViewById(R.id.reads)).get(0));
			rate(page, "", "批改很细致", 2);
			assertTrue(AppHost.texts(page.findViewById(R.id.show_comment)).contains("批改很细致"));
			// The second dialog must open with the first comment filled in; submitting it replaces
			// that comment rather than adding another.
			rate(page, "批改很细致", "批改很细致，受益匪浅", 3);
			assertTrue(AppHost.texts(page.findViewById(R.id.show_comment)).contains("受益匪浅"));
		} finally {
			AppHost.server().account.setVip(OTHER_STUDENT, false);
		}
	}

	/** A refused microphone: once the student allows it, the microphone of a marked answer records. */
	@Test
	public void aMarkedAnswerRecordsOnceTheMicrophoneIsAllowed() throws Exception {
		AppHost.server().account.setVip(OTHER_STUDENT, true);
		try {
			Activity home = AppHost.signIn(OTHER_STUDENT, "123456");
			answerFirstQuestion(home, "综合分析专项作业");
			// The server's last answer is the one just given, and its id is what correct marks.
			JsonArray answers = AppHost.server().interview.answers();
			// Marks the answer directly on the server under the teacher's account, with a bare AMR
			// header as the correction audio, so this test needs no teacher screens.
			AppHost.server().interview.correct(TEACHER, answers.get(answers.size() - 1).getAsJsonObject().get("id").getAsInt(),
					"#!AMR\n".getBytes("US-ASCII"));
			Activity read = markedAnswer(home);
			assertTrue(recordsOnceAllowed(read.findViewById(R.id.microphone)));
		} finally {
			AppHost.server().account.setVip(OTHER_STUDENT, false);
		}
	}

	/** The same for a homework's question: the record button opens the dialog once allowed. */
	@Test
	public void aHomeworkQuestionRecordsOnceTheMicrophoneIsAllowed() throws Exception {
		AppHost.server().account.setVip(OTHER_STUDENT, true);
		try {
			Activity list = homeworkList(AppHost.signIn(OTHER_STUDENT, "123456"));
			ListView todo = tab(list, 0);
			AppHost.await(() -> row(todo, "综合分析专项作业") > 0);
			Activity homework = open(list, todo, "综合分析专项作业");
			// The first page's record button is tested, with the homework opened fresh.
			assertTrue(recordsOnceAllowed(page(homework, 0).findViewById(R.id.start_respondence)));
		} finally {
			AppHost.server().account.setVip(OTHER_STUDENT, false);
		}
	}

	/** The same for the teacher's microphone, marking an answer. */
	@Test
	public void aTeacherRecordsOnceTheMicrophoneIsAllowed() throws Exception {
		AppHost.server().account.setVip(OTHER_STUDENT, true);
		try {
			Activity home = AppHost.signIn(OTHER_STUDENT, "123456");
			answerFirstQuestion(home, "综合分析专项作业");
			Activity more = interviewMore(signInAgain(home, TEACHER));
			AppHost.click(more, R.id.my_read);
			Activity marking = AppHost.next(more);
			ListView pending = tab(marking, 0);
			AppHost.await(() -> pending.getCount() > 0);
			// The details screen holds the microphone button the teacher records with.
			assertTrue(recordsOnceAllowed(openNewest(marking, pending).findViewById(R.id.microphone)));
		} finally {
			AppHost.server().account.setVip(OTHER_STUDENT, false);
		}
	}

	// ---------------------------------------------------------------- the users' steps

	/** The class tile of the interview page, for a VIP: the homework list. */
	private static Activity homeworkList(Activity home) {
		AppHost.click(home, R.id.home_my_class);
		// AppHost.next returns the activity that the click started from home.
		return AppHost.next(home);
	}

	/** The student answers the first question of the homework and goes back home; the question. */
	private static String answerFirstQuestion(Activity home, String name) throws Exception {
		Activity list = homeworkList(home);
		ListView todo = tab(list, 0);
		AppHost.await(() -> row(todo, name) > 0);
		Activity homework = open(list, todo, name);
		// The answer is recorded on page 0, whose pager owns the recorder.
		answer(page(homework, 0).findViewById(R.id.start_respondence), ((List<?>) field(homework, "mContentList")).get(0));
		back(homework, list);
		back(list, home);
		// The question is read from the homework's views after it has closed; they stay reachable
		// through the pager list.
		return text(page(homework, 0), R.id.question);
	}

	/** The newest message, that the teacher marked an answer, opened from the menu: the marked answer. */
	private static Activity markedAnswer(Activity home) {
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.message);
		Activity messages = AppHost.next(home);
		ListView messageList = (ListView) messages.findViewById(R.id.message_list);
		// The newest message is expected at position 0, the top of the list.
		AppHost.await(() -> row(messageList, "老师批改了你的回答") == 0);
		return open(messages, messageList, "老师批改了你的回答");
	}

	/** The title bar's right button on the interview page: its "more" screen. */
	private static Activity interviewMore(Activity home) {
		View interview = home.findViewById(R.id.home_my_class);
		while (interview.findViewById(R.id.rl_title_right) == null) interview = (View) interview.getParent();
		interview.findViewById(R.id.rl_title_right).performClick();
		return AppHost.next(home);
	}

	/** The teacher marks the newest answer waiting; back home. */
	private static Activity markNewestAnswer(Activity home) throws Exception {
		Activity more = interviewMore(home);
		AppHost.click(more, R.id.my_read);
		Activity marking = AppHost.next(more);
		ListView pending = tab(marking, 0);
		AppHost.await(() -> pending.getCount() > 0);
		Activity details = openNewest(marking, pending);
		answer(details.findViewById(R.id.microphone), details);
		back(details, marking);
		back(marking, more);
		back(more, home);
		return home;
	}

	private static Activity openNewest(Activity marking, ListView pending) {
		// The newest answer waiting is the list's last row, at getCount() - 1.
		int newest = pending.getCount() - 1;
		// No row view is passed; the position also serves as the id given to the item-click
		// listener.
		pending.performItemClick(null, newest, newest);
		return AppHost.next(marking);
	}

	/** The list of a tab (0 or 1) of the homework list or of the teacher's marking. */
	private static ListView tab(Activity activity, int position) {
		View pager = activity.findViewById(R.id.homework_view_pager);
		// The homework list and the teacher's marking screen use different ids for their pager and
		// their list, so each lookup falls back to the marking screen's id.
		if (pager == null) pager = activity.findViewById(R.id.read_view_pager);
		// The pager's child at the index is taken as that tab's page.
		View page = ((ViewGroup) pager).getChildAt(position);
		View list = page.findViewById(R.id.homework_list);
		return (ListView) (list != null ? list : page.findViewById(R.id.read_over_list));
	}

	/** The position of the list's row that shows the text, or -1. */
	private static int row(ListView list, String text) {
		// Running the main looper first lets pending adapter changes lay out before the children
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// Only shown children count. The child index plus getFirstVisiblePosition gives the
			// adapter position, which is what callers await and pass on.
			if (child.isShown() && AppHost.texts(child).contains(text)) return list.getFirstVisiblePosition() + i;
		}
		return -1;
	}

	private static Activity open(Activity activity, ListView list, String text) {
		int position = row(list, text);
		// The child view is found by taking the first visible position back off. Callers must have
		// awaited the row first, since -1 would point at no child.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Activity next = AppHost.next(activity);
		// The next screen counts as loaded once some text on it contains an opening parenthesis.
		AppHost.await(() -> AppHost.texts(next.getWindow().getDecorView()).contains("("));
		return next;
	}

	/** The page of the homework's question. */
	private static View page(Activity homework, int index) throws Exception {
		// A BasePager keeps its page's view in mRootView; index i is the i-th question.
		return ((BasePager) ((List<?>) field(homework, "mContentList")).get(index)).mRootView;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The clips shown in the view. */
	private static List<AudioView> audioViews(View view) {
		List<AudioView> found = new ArrayList<AudioView>();
		// Hidden clips are not counted. The depth-first walk returns clips in layout order, which
		// callers rely on when they take get(0).
		if (view instanceof AudioView && view.isShown()) found.add((AudioView) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(audioViews(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	/**
	 * Answers as a user does: taps the record button, speaks for over 30 s (the test, as the
	 * microphone, writes a short AMR recording where the recorder writes), confirms, commits and
	 * confirms the commit; until the upload is answered. The owner holds the recorder.
	 */
	private static void answer(View recordButton, Object recorderOwner) throws Exception {
		recordButton.performClick();
		Dialog record = ShadowDialog.getLatestDialog();
		// The owner's mr field holds the app's recorder wrapper; its mMediaRecorder is the
		// shadowed MediaRecorder whose output path the app will later read.
		MediaRecorder recorder = (MediaRecorder) field(field(recorderOwner, "mr"), "mMediaRecorder");
		// Writes 6 + 50 × 32 = 1606 bytes: the header, then 50 frames, each one header byte
		// followed by 31 zero bytes.
		try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (int i = 0; i < 50; i++) {
				out.write(0x3C);
				out.write(new byte[31]);
			}
		}
		// 31 s on the system clock is past the 30 s that the confirm step requires; idling the
		// looper runs the recorder's timed updates.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		shadowOf(Looper.getMainLooper()).idle();
		// the preview plays the merged recording
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) field(recorderOwner, "path")),
				new ShadowMediaPlayer.MediaInfo(31000, 0));
		record.findViewById(R.id.confirm).performClick();
		record.findViewById(R.id.commit).performClick();
		// Commit opens a second dialog, now the latest one, and its confirm_btn sends the upload.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		AppHost.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The toast is reset so that a later await on a toast cannot match this one.
		ShadowToast.reset();
	}

	/**
	 * Taps the record button while the user refuses the microphone, which the app tells, then
	 * again once the user allows it; whether the record dialog shows.
	 */
	private static boolean recordsOnceAllowed(View button) {
		// Microphone.allowed is a static switch that the permission check reads. The finally block
		// restores it, so a failed assertion cannot leave later tests without a microphone.
		Microphone.allowed = false;
		try {
			button.performClick();
			assertEquals("请打开录音权限", ShadowToast.getTextOfLatestToast());
		} finally {
			Microphone.allowed = true;
		}
		// The second tap is made with the microphone allowed, and it must open the record dialog.
		button.performClick();
		Dialog record = ShadowDialog.getLatestDialog();
		// The latest dialog counts only if it is showing and has the record view, so an earlier,
		// unrelated dialog cannot pass.
		return record != null && record.isShowing() && record.findViewById(R.id.record) != null;
	}

	/** Taps the clip and hears it: its time counts down. */
	private static void listen(AudioView clip) {
		// The clip's path gets a 31000 ms media entry so the player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(31000, 0));
		String before = AppHost.texts(clip);
		clip.performClick();
		// After 2 s of playing, the clip's text must differ from before the tap, which shows the
		// countdown moved.
		AppHost.pause(2000);
		assertFalse(AppHost.texts(clip).equals(before));
	}

	/**
	 * Rates the marking in the comment dialog, which shows the comment given before; until the
	 * rating is kept.
	 */
	private static void rate(View screen, String before, String text, int stars) {
		screen.findViewById(R.id.start_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText content = (EditText) dialog.findViewById(R.id.comment_content);
		// The dialog must open with the comment given before: empty the first time, the earlier
		// text on a second rating.
		assertEquals(before, content.getText().toString());
		content.setText(text);
		((ViewGroup) dialog.findViewById(R.id.comment_num)).getChildAt(stars - 1).performClick();
		dialog.findViewById(R.id.submit_comment).performClick();
		AppHost.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Logs out from the profile screen and logs in as the user; the new home. */
	private static Activity signInAgain(Activity home, String mobile) {
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.user);
		Activity myself = AppHost.next(home);
		AppHost.click(myself, R.id.text_logout);
		// Logging out leads to the login screen, and the new account's credentials are typed
		// there.
		Activity login = AppHost.next(myself);
		AppHost.type(login, R.id.input_account, mobile);
		AppHost.type(login, R.id.input_password, "123456");
		AppHost.click(login, R.id.text_login);
		Activity next = AppHost.next(login);
		AppHost.pause(1000);
		return next;
	}

	/** The back key: the activity closes, and the one under it comes back. */
	private static void back(Activity from, Activity to) {
		// onBackPressed only finishes the top activity. The one below is not resumed by
		// Robolectric, so the test calls onResume on it, and then the looper runs its reloads.
		from.onBackPressed();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object field(Object owner, String name) throws Exception {
		// The loop climbs from the runtime class through its superclasses, because mr, path and
		// mContentList may be declared in a base class.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// on to the superclass
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	/** The to-do list loads its next page at its foot, then says there is no more. */
	@Test
	public void theToDoListLoadsItsNextPageThenSaysThereIsNoMore() throws Exception {
		AppHost.server().account.setVip(OTHER_STUDENT, true);
		try {
			ListView todo = fullToDo(OTHER_STUDENT);
			// Cleared so the loop below starts with the no-more toast absent.
			ShadowToast.reset();
			while (!"没有更多作业了".equals(ShadowToast.getTextOfLatestToast())) {
				// Each pass records the count, taps the footer and waits until rows are added or
				// the no-more toast appears.
				int loaded = rows(todo).getCount();
				todo.findViewById(R.id.xlistview_footer_content).performClick();
				AppHost.await(() -> rows(todo).getCount() > loaded || "没有更多作业了".equals(ShadowToast.getTextOfLatestToast()));
			}
			// More than the first page's 20 rows proves that at least one later page came.
			assertTrue(rows(todo).getCount() > 20);
		} finally {
			AppHost.server().account.setVip(OTHER_STUDENT, false);
		}
	}

	/** A page of the to-do list fails to come: the foot stops loading, and the next pull there brings that page. */
	@Test
	public void aToDoPageThatFailsToComeComesWithTheNextPull() throws Exception {
		AppHost.server().account.setVip(OTHER_STUDENT, true);
		try {
			ListView todo = fullToDo(OTHER_STUDENT);
			// The footer pull made while the server is down must fail and stop the footer's
			// loading.
			failToLoadMore(todo);
			assertEquals(View.GONE, todo.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
			todo.findViewById(R.id.xlistview_footer_content).performClick();
			// The retry pull is awaited until the server has answered.
			AppHost.await(AppHost::answered);
			// One-element arrays let the lambdas hand the result back out.
			HomeWorkList[] first = {null};
			// The expected rows come straight from Network with the arguments 0, 1 and 40; an
			// error callback fails the test.
			new Network().getHomeWorkList(0, 1, 40, (code, message) -> fail(message), data -> first[0] = data);
			AppHost.await(() -> first[0] != null);
			// The list must now equal that result row by row, by id, with no page lost or
			// repeated.
			assertEquals(first[0].results.size(), rows(todo).getCount());
			for (int i = 0; i < rows(todo).getCount(); i++) {
				assertEquals(first[0].results.get(i).id, ((HomeWorkList.ExamHomework) rows(todo).getItem(i)).id);
			}
		} finally {
			AppHost.server().account.setVip(OTHER_STUDENT, false);
		}
	}

	/** The to-do list seen empty shows the homework that a later reload brings. */
	@Test
	public void theToDoListSeenEmptyShowsHomeworkThatCameSince() throws Exception {
		AppHost.server().account.setVip(TEACHER, true);
		try {
			// TEACHER is given homework so that this account's list starts from a known single
			// item.
			AppHost.server().interview.give("试讲作业", 30, TEACHER, 4);
			Activity list = homeworkList(AppHost.signIn(TEACHER, "123456"));
			ListView todo = tab(list, 0);
			AppHost.await(() -> row(todo, "试讲作业") > 0);
			Activity homework = open(list, todo, "试讲作业");
			answer(page(homework, 0).findViewById(R.id.start_respondence), ((List<?>) field(homework, "mContentList")).get(0));
			back(homework, list);
			// After the only homework has been answered, the to-do tab shows its empty-state text.
			AppHost.await(() -> AppHost.texts((View) todo.getParent()).contains("暂无作业"));

			// new homework comes; answering the done one again reloads the lists
			AppHost.server().interview.give("复试作业", 30, TEACHER, 5);
			list.findViewById(R.id.rb_right).performClick();
			ListView done = tab(list, 1);
			AppHost.await(() -> row(done, "试讲作业") > 0);
			homework = open(list, done, "试讲作业");
			answer(page(homework, 0).findViewById(R.id.start_respondence), ((List<?>) field(homework, "mContentList")).get(0));
			back(homework, list);
			list.findViewById(R.id.rb_left).performClick();
			// Answering the done homework again and going back reloads the to-do tab, which must
			// now list the new homework.
			AppHost.await(() -> row(todo, "复试作业") > 0);
		} finally {
			AppHost.server().account.setVip(TEACHER, false);
		}
	}

	/** Twenty more homework for the student, whose to-do list then shows its first page of 20; the list. */
	private static ListView fullToDo(String student) {
		// Twenty homework are given before signing in, so the first page of 20 is full and a later
		// page exists.
		for (int i = 1; i <= 20; i++) AppHost.server().interview.give("加练作业" + i, 30, student, 4);
		ListView todo = tab(homeworkList(AppHost.signIn(student, "123456")), 0);
		AppHost.await(() -> rows(todo).getCount() == 20);
		return todo;
	}

	/** The list's rows. */
	private static ListAdapter rows(ListView list) {
		// Returns the wrapped adapter, so header and footer rows are not counted.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A pull at the foot of the list while the server is out of service. */
	private static void failToLoadMore(ListView list) {
		// While down is set the server fails its requests; the finally block brings it back even
		// if the await times out.
		AppHost.server().down = true;
		try {
			list.findViewById(R.id.xlistview_footer_content).performClick();
			AppHost.await(AppHost::answered);
		} finally {
			AppHost.server().down = false;
		}
	}
}
