/*
 * Runs the app's past papers and mock exams as a user does, screen by screen, and checks pages,
 * clocks, dialogs and reports. Every test starts with newUser, then opens a paper through
 * openPaper or a mock exam through more, examinations and startMock. The question screens are read
 * through pager and shown, which finds the fragment of the page on display by its pager tag, so
 * page, options, tick, card and commit all act on that one page. No question screen is read before
 * its pager has an adapter; AppHost.pause then lets the pages settle.
 */
package com.garsarel.shangzheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garsarel.shangzheng.view.OptionItem;
import com.garsarel.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * Past papers and mock exams (map/jobs.md §C8-C10), each from the launcher as a user runs it.
 * Every test registers its own user, since the stand-in keeps answers, favourites and exam states.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

	@Test
	public void aPastPaperIsTakenChapterByChapterLeftAndResumedFromHistory() {
		Activity home = newUser();
		Activity paper = openPaper(home, "浙江", "2016年浙江省");
		// a tip page before the chapter, then its questions
		assertTrue(page(paper).contains("本部分包括表达与理解两方面的内容"));
		swipeTo(paper, 1);
		// Page 0 is the chapter's tip page; page 1 is the first question, numbered out of 31.
		assertTrue(page(paper).contains("1/31"));
		assertTrue(page(paper).contains("这位老科学家"));
		// a single choice moves on by itself: B, where A is right
		tick(paper, 1);
		AppHost.await(() -> page(paper).contains("2/31"));
		// paused, the clock stands until the user goes on
		AppHost.click(paper, R.id.text_time);
		// Tapping the clock pauses it and opens a dialog counting what is left: 31 questions less
		// the one answered gives 30.
		assertTrue(dialog().contains("共31道题，还有30道没做"));
		String paused = clock(paper);
		AppHost.pause(2000);
		// Two seconds paused leave the shown time unchanged.
		assertEquals(paused, clock(paper));
		confirm();
		AppHost.pause(2000);
		String left = clock(paper);
		// The paper's clock counts up. Both strings share one digit layout, so comparing them as
		// strings orders them by time.
		assertTrue(left.compareTo(paused) > 0);
		// leaving saves it; the history opens it again as it was left, at the question last answered
		AppHost.click(paper, R.id.text_back);
		assertTrue(dialog().contains("要退出并保存这次练习吗？"));
		confirm();
		AppHost.await(paper::isFinishing);
		// more(home, entry) opens the more screen and taps the history entry, so AppHost.next of
		// that screen is the history list.
		Activity history = AppHost.next(more(home, R.id.question_history));
		tapRow(history, R.id.exercises_history_list, "2016年浙江省");
		Activity resumed = AppHost.next(history);
		// Waits for the resumed paper's pages, then gives the pager time to reach the saved
		// position.
		AppHost.await(() -> pager(resumed).getAdapter() != null);
		AppHost.pause(300);
		assertTrue(page(resumed).contains("1/31"));
		// The saved answer B is still ticked.
		assertTrue(((OptionItem) options(resumed).get(1)).isChecked());
		// The resumed clock starts from at least where it was left.
		assertTrue(clock(resumed).compareTo(left) >= 0);
		// the answer changed there is the shown question's (the resumed current question was once
		// taken from the question list by pager position, one page on)
		tick(resumed, 0);
		AppHost.await(() -> page(resumed).contains("2/31"));
		commit(resumed);
		confirm();
		Activity report = AppHost.next(resumed);
		// The changed answer A is right, so the report counts up to one.
		AppHost.await(() -> rightCount(report).equals("1"));
	}

	/** Once a pause from the past paper's clock is over, time away from the screen is not counted. */
	@Test
	public void aResumedPauseLeavesThePapersClockStoppedWhileTheScreenIsAway() {
		Activity paper = openPaper(newUser(), "广东", "2015年广东省");
		AppHost.click(paper, R.id.text_time);
		// Confirming ends the pause, so the clock runs again before the screen goes away.
		confirm();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(paper);
		// The count-up clock's seconds at the moment the screen goes away.
		int away = seconds(clock(paper));
		AppHost.pause(3000);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(paper);
		// Three seconds away may add at most one second, for example 125 to 126; the clock's text
		// is the failure message.
		assertTrue(clock(paper), seconds(clock(paper)) <= away + 1);
	}

	@Test
	public void aSubmittedPaperShowsTheServersReportAndItsSolutionsByChapter() {
		Activity paper = openPaper(newUser(), "广东", "2015年广东省");
		swipeTo(paper, 1);
		tick(paper, 0);
		// Answering moves on by itself, so the numbering tracks the progress: two of six answered.
		AppHost.await(() -> page(paper).contains("2/6"));
		tick(paper, 1);
		AppHost.await(() -> page(paper).contains("3/6"));
		commit(paper);
		// The commit dialog warns because four of the six are still open.
		assertTrue(dialog().contains("还有题目没有做完，确定交卷吗？"));
		confirm();
		Activity report = AppHost.next(paper);
		assertTrue(texts(report).contains("练习类型：2015年广东省公务员考试《行测》真题"));
		assertTrue(texts(report).contains("共6道题"));
		// One of the two answers is right.
		AppHost.await(() -> rightCount(report).equals("1"));
		// all solutions, the answer card by chapter
		AppHost.click(report, R.id.all_question_analysis);
		Activity all = solutions(report);
		assertTrue(page(all).contains("1/6"));
		assertTrue(page(all).contains("回答正确"));
		// Page 6, past the six solutions, shows both chapter names.
		swipeTo(all, 6);
		assertTrue(page(all).contains("言语理解与表达"));
		assertTrue(page(all).contains("数量关系"));
		// the wrong one only, with its chapter
		AppHost.click(report, R.id.error_question_analysis);
		Activity wrong = solutions(report);
		// The wrong-only pager has just two pages: the wrong question and one more.
		assertEquals(2, pager(wrong).getAdapter().getCount());
		assertTrue(page(wrong).contains("2/6"));
		assertTrue(page(wrong).contains("你的答案是B, 回答错误"));
		swipeTo(wrong, 1);
		assertTrue(page(wrong).contains("言语理解与表达"));
		// The page after the wrong question names only its own chapter.
		assertFalse(page(wrong).contains("数量关系"));
	}

	@Test
	public void aMockExamCountsDownIsLeftResumedAndSubmitsItselfAtZero() {
		Activity more = more(newUser());
		Activity exam = startMock(more, "模拟卷（一）");
		// A countdown just under 120 minutes.
		assertTrue(clock(exam).startsWith("119:5"));
		assertTrue(page(exam).contains("常识判断"));
		swipeTo(exam, 1);
		// Page 0 is the 常识判断 tip page, so the first question is on page 1.
		assertTrue(page(exam).contains("1/7"));
		// B, where A is right
		tick(exam, 1);
		AppHost.await(() -> page(exam).contains("2/7"));
		AppHost.click(exam, R.id.text_back);
		assertTrue(dialog().contains("要退出并保存这次模考吗？"));
		// The time is read while the dialog still shows, before the save.
		String left = clock(exam);
		confirm();
		AppHost.await(exam::isFinishing);
		// the list shows it unfinished and resumes it with the time left, at the question last answered
		Activity list = examinations(more);
		// The unfinished exam's row is found by its "未完成" label.
		tapRow(list, R.id.lv_examination, "未完成");
		Activity resumed = AppHost.next(list);
		AppHost.await(() -> pager(resumed).getAdapter() != null);
		AppHost.pause(300);
		assertTrue(page(resumed).contains("1/7"));
		// The countdown resumes below the time left when the exam was saved.
		assertTrue(clock(resumed).compareTo(left) < 0);
		// the answer changed there is the shown question's (the resumed current question was once
		// taken from the question list by pager position, one page on)
		tick(resumed, 0);
		// at zero it submits by itself
		for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
			// Each round moves Robolectric's clock ten minutes; 20 rounds give 200 minutes, well
			// past the countdown, and the loop stops at the first toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		}
		assertEquals("时间到，答题结束", ShadowToast.getTextOfLatestToast());
		Activity report = AppHost.next(resumed);
		// The one changed answer, A, is right and nothing else was answered: one right, none
		// wrong, six unanswered.
		assertTrue(texts(report).contains("共7道题，答对1道，答错0道，未答6道"));
	}

	/** Once a pause from the countdown is over, time away from the screen is not taken off. */
	@Test
	public void aResumedPauseLeavesTheCountdownStoppedWhileTheScreenIsAway() {
		Activity exam = startMock(more(newUser()), "模拟卷（一）");
		AppHost.click(exam, R.id.text_time);
		confirm();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(exam);
		// Time away would lower the countdown's seconds; at most one second lower is allowed.
		int away = seconds(clock(exam));
		AppHost.pause(3000);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(exam);
		assertTrue(clock(exam), seconds(clock(exam)) >= away - 1);
	}

	/** Cancelling the exit dialog on a return to the screen leaves one countdown, at its pace. */
	@Test
	public void theCountdownKeepsItsPaceWhenTheExitDialogIsCancelledOnAReturn() {
		Activity exam = startMock(more(newUser()), "模拟卷（一）");
		AppHost.click(exam, R.id.text_back);
		// The pause and resume happen while the exit dialog is open, and the cancel comes after
		// them.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(exam);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(exam);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		int before = seconds(clock(exam));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds of device time may take at most 11 seconds off. Two countdowns running at
		// once would take about 20.
		assertTrue(clock(exam), before - seconds(clock(exam)) <= 11);
	}

	/** A favourite or an answer that can't reach the server for a moment leaves the exam going. */
	@Test
	public void aFavouriteOrAnswerThatFailsForAMomentLeavesTheExamGoing() {
		Activity home = newUser();
		Activity exam = startMock(more(home), "模拟卷（一）");
		swipeTo(exam, 1);
		// The server's down flag covers only the two requests below and is reset in finally, so
		// later tests reach the server again.
		AppHost.server().down = true;
		try {
			AppHost.click(exam, R.id.text_collect);
			// Waits until the failed favourite has been answered before ticking, so the two
			// failures do not overlap.
			AppHost.await(AppHost::answered);
			tick(exam, 0);
			AppHost.await(AppHost::answered);
		} finally {
			AppHost.server().down = false;
		}
		assertFalse(exam.isFinishing());
		// The failures end in this toast while the exam stays open.
		assertEquals("保存失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The same check for an answer on a past paper, from the same home.
		Activity paper = openPaper(home, "广东", "2015年广东省");
		swipeTo(paper, 1);
		AppHost.server().down = true;
		try {
			tick(paper, 0);
			AppHost.await(AppHost::answered);
		} finally {
			AppHost.server().down = false;
		}
		assertFalse(paper.isFinishing());
	}

	@Test
	public void aMockExamReportShowsScoreRankAverageAndTheBreakdownWithSolutions() {
		// no other test submits this mock exam, so its rank and average are this user's alone
		Activity exam = startMock(more(newUser()), "模拟卷（二）");
		swipeTo(exam, 1);
		tick(exam, 0);
		AppHost.await(() -> page(exam).contains("2/6"));
		tick(exam, 1);
		AppHost.await(() -> page(exam).contains("3/6"));
		commit(exam);
		confirm();
		Activity report = AppHost.next(exam);
		// Waits for the report's figures to arrive from the server before reading them.
		AppHost.await(() -> texts(report).contains("共3题，答对0题"));
		assertEquals("16.67", text(report, R.id.text_fraction));
		assertEquals("1/1", text(report, R.id.rank));
		assertEquals("16%", text(report, R.id.accuracy));
		assertEquals("16.67", text(report, R.id.avg_score));
		assertTrue(texts(report).contains("共6道题，答对1道，答错1道，未答4道"));
		// the breakdown by type
		assertTrue(texts(report).contains("判断推理\n  共3题，答对1题，正确率33.0%"));
		assertTrue(texts(report).contains("资料分析\n  共3题，答对0题，正确率0.0%"));
		// all solutions; the wrong one only
		AppHost.click(report, R.id.all_question_analysis);
		Activity all = solutions(report);
		assertTrue(page(all).contains("1/6"));
		assertTrue(page(all).contains("公共物品"));
		AppHost.click(report, R.id.error_question_analysis);
		Activity wrong = solutions(report);
		// The wrong-only pager again has two pages.
		assertEquals(2, pager(wrong).getAdapter().getCount());
		assertTrue(page(wrong).contains("医生：医院"));
		assertTrue(page(wrong).contains("你的答案是B, 回答错误"));
	}

	@Test
	public void aTypeOfTheMockExamBreakdownIsPractisedFromItsButton() {
		Activity exam = startMock(more(newUser()), "模拟卷（一）");
		// Committed with nothing answered.
		commit(exam);
		confirm();
		Activity report = AppHost.next(exam);
		AppHost.await(() -> texts(report).contains("共2题，答对0题"));
		// typeButton finds the button whose row shows this type name.
		typeButton(report, "数量关系").performClick();
		Activity practice = AppHost.next(report);
		AppHost.await(() -> pager(practice).getAdapter() != null);
		AppHost.pause(300);
		// a new set of the type's questions: all six of 数量关系
		assertTrue(page(practice).contains("数量关系"));
		assertTrue(page(practice).contains("1/6"));
	}

	@Test
	public void theAnswerCardOpensTheFirstQuestionOfALaterChapter() {
		Activity home = newUser();
		// chapters of 3 and 3: the fourth question follows the second tip page
		Activity paper = openPaper(home, "广东", "2015年广东省");
		// The answer card lists one cell per question.
		AppHost.click(paper, R.id.text_answercard);
		AppHost.pause(300);
		// Cell 3 is the fourth question. The pager must land on it, not on the tip page of the
		// chapter it opens.
		card(paper).get(3).performClick();
		AppHost.pause(300);
		assertTrue(page(paper).contains("4/6"));
		// chapters of 3, 2 and 2
		Activity exam = startMock(more(home), "模拟卷（一）");
		AppHost.click(exam, R.id.text_answercard);
		AppHost.pause(300);
		card(exam).get(3).performClick();
		AppHost.pause(300);
		// In the mock exam cell 3 also opens a new chapter, whose first question is 4 of 7.
		assertTrue(page(exam).contains("4/7"));
	}

	@Test
	public void theWrongOnlyMockSolutionsFavouriteTheQuestionShown() {
		// 常识判断 17 21 22, 言语理解与表达 1 4, 数量关系 6 8: 21 and 1 answered wrong
		Activity exam = startMock(more(newUser()), "模拟卷（一）");
		swipeTo(exam, 1);
		tick(exam, 0);
		AppHost.await(() -> page(exam).contains("2/7"));
		tick(exam, 1);
		// Before swiping on, the test waits until the second answer has moved the pager on.
		AppHost.await(() -> page(exam).contains("3/7"));
		swipeTo(exam, 5);
		tick(exam, 1);
		commit(exam);
		confirm();
		Activity report = AppHost.next(exam);
		AppHost.click(report, R.id.error_question_analysis);
		Activity wrong = solutions(report);
		// The wrong-only solutions open at question 2, the first wrong one.
		assertTrue(page(wrong).contains("2/7"));
		AppHost.click(wrong, R.id.text_collect);
		// The favourite is saved asynchronously.
		AppHost.await(() -> collected(wrong));
		swipeTo(wrong, 1);
		assertTrue(page(wrong).contains("4/7"));
		// Question 4, the next wrong one, is not yet a favourite: the first favourite stayed with
		// question 2.
		assertFalse(collected(wrong));
		AppHost.click(wrong, R.id.text_collect);
		// Waits for either outcome, so that a closed screen fails at once instead of timing out.
		AppHost.await(() -> collected(wrong) || wrong.isFinishing());
		assertFalse(wrong.isFinishing());
		swipeTo(wrong, 0);
		// Back on question 2, its favourite still shows.
		assertTrue(collected(wrong));
	}

	@Test
	public void aMockExamShowsTheSamePagesOnceTheSystemRecreatesIt() {
		Activity list = examinations(more(newUser()));
		tapRow(list, R.id.lv_examination, "模拟卷（一）");
		// "start_answer" on the prompt starts the exam, which controlled then builds under its own
		// controller.
		ShadowDialog.getLatestDialog().findViewById(R.id.start_answer).performClick();
		ActivityController<ExaminationActivtiy> exam = controlled(list, ExaminationActivtiy.class);
		String tip = page(exam.get());
		swipeTo(exam.get(), 1);
		String question = page(exam.get());
		recreate(exam);
		// After recreation the pager is back on page 0 with the same tip.
		assertEquals(tip, page(exam.get()));
		swipeTo(exam.get(), 1);
		// The first question after recreation matches the one shown before.
		assertEquals(question, page(exam.get()));
	}

	@Test
	public void aPastPaperShowsTheSamePagesOnceTheSystemRecreatesIt() {
		Activity home = newUser();
		AppHost.click(home, R.id.home_suite_view);
		Activity provinces = AppHost.next(home);
		tapRow(provinces, R.id.province_list, "广东");
		Activity papers = AppHost.next(provinces);
		tapRow(papers, R.id.exam_list, "2015年广东省");
		// The paper list's tap started the paper, which is built here under a controller instead
		// of through AppHost.next.
		ActivityController<OldExamActivtiy> paper = controlled(papers, OldExamActivtiy.class);
		String tip = page(paper.get());
		swipeTo(paper.get(), 1);
		String question = page(paper.get());
		recreate(paper);
		assertEquals(tip, page(paper.get()));
		swipeTo(paper.get(), 1);
		assertEquals(question, page(paper.get()));
	}

	@Test
	public void mockSolutionsShowTheSameQuestionOnceTheSystemRecreatesThem() {
		Activity exam = startMock(more(newUser()), "模拟卷（一）");
		commit(exam);
		confirm();
		Activity report = AppHost.next(exam);
		AppHost.click(report, R.id.all_question_analysis);
		ActivityController<ExaminationSolutionActivity> all = controlled(report, ExaminationSolutionActivity.class);
		String question = page(all.get());
		recreate(all);
		// Recreated solutions show the same first question.
		assertEquals(question, page(all.get()));
	}

	// ---------------------------------------------------------------- what a user does

	/** A new user, registered through the app, on the home screen's practice page. */
	private static Activity newUser() {
		Activity landing = AppHost.next(AppHost.launch());
		AppHost.click(landing, R.id.text_register);
		Activity register = AppHost.next(landing);
		// "137" and eight digits of the microsecond count, the same numbers newMobile makes in
		// AccountJobsTest.
		String mobile = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
		AppHost.type(register, R.id.input_mobile, mobile);
		AppHost.type(register, R.id.input_password, "123456");
		AppHost.type(register, R.id.input_password_confirm, "123456");
		AppHost.click(register, R.id.text_next);
		// The SMS confirmation dialog is the latest dialog right after "下一步".
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Activity verify = AppHost.next(register);
		AppHost.type(verify, R.id.input_vericode, AppHost.server().account.smsCode(mobile));
		AppHost.click(verify, R.id.text_next);
		Activity home = AppHost.next(verify);
		AppHost.click(home, R.id.btn_menu);
		// btn1 in the menu switches the home to the practice page; its chapter names show once it
		// has loaded.
		AppHost.click(home, R.id.btn1);
		AppHost.await(() -> texts(home).contains("言语理解与表达"));
		return home;
	}

	/** Opens a past paper from the practice page: the provinces, the province's papers, the paper. */
	private static Activity openPaper(Activity home, String province, String name) {
		AppHost.click(home, R.id.home_suite_view);
		Activity provinces = AppHost.next(home);
		tapRow(provinces, R.id.province_list, province);
		Activity papers = AppHost.next(provinces);
		tapRow(papers, R.id.exam_list, name);
		Activity paper = AppHost.next(papers);
		// Waits for the paper's pages, then half a second for the first pages to lay out.
		AppHost.await(() -> pager(paper).getAdapter() != null);
		AppHost.pause(500);
		return paper;
	}

	/** The practice page's "more" screen (its title bar's right button), and a tap on one of its entries. */
	private static Activity more(Activity home, int entry) {
		Activity more = more(home);
		// Taps the entry but returns the more screen itself, so the caller takes what it started
		// with AppHost.next.
		AppHost.click(more, entry);
		return more;
	}

	private static Activity more(Activity home) {
		// Starts at the practice page's paper row and climbs parents until the view that holds the
		// title bar's right button.
		View page = home.findViewById(R.id.home_suite_view);
		while (page.findViewById(R.id.rl_title_right) == null) page = (View) page.getParent();
		page.findViewById(R.id.rl_title_right).performClick();
		return AppHost.next(home);
	}

	/** The mock exams, from the "more" screen. */
	private static Activity examinations(Activity more) {
		AppHost.click(more, R.id.question_examination);
		// The mock exam list.
		return AppHost.next(more);
	}

	/** Starts a mock exam not yet taken: its row, then "start" on the prompt. */
	private static Activity startMock(Activity more, String name) {
		Activity list = examinations(more);
		tapRow(list, R.id.lv_examination, name);
		// A mock exam not yet taken asks first; "start_answer" is that prompt's button.
		ShadowDialog.getLatestDialog().findViewById(R.id.start_answer).performClick();
		Activity exam = AppHost.next(list);
		AppHost.await(() -> pager(exam).getAdapter() != null);
		AppHost.pause(300);
		return exam;
	}

	/** The screen the activity starts, once loaded, under a controller that can recreate it. */
	private static <T extends Activity> ActivityController<T> controlled(Activity from, Class<T> type) {
		// A one-element array, so the lambda can keep the intent it found.
		Intent[] started = {null};
		AppHost.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Robolectric does not create started activities, so the intent is built into a fresh
		// activity under a controller that can later recreate it.
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		AppHost.await(() -> pager(controller.get()).getAdapter() != null);
		AppHost.pause(300);
		return controller;
	}

	/** Recreates the screen as the system does on a turn of the device, and waits until it is loaded again. */
	private static void recreate(ActivityController<?> controller) {
		// recreate saves the state, destroys the activity and builds a new one from that state, as
		// on a configuration change.
		controller.recreate();
		// get() now returns the new instance, which must load its pages again.
		AppHost.await(() -> pager(controller.get()).getAdapter() != null);
		AppHost.pause(300);
	}

	/** Commits from the answer card. */
	private static void commit(Activity activity) {
		AppHost.click(activity, R.id.text_answercard);
		AppHost.pause(300);
		// The commit button sits on the answer card, now the page shown.
		shown(activity).findViewById(R.id.btn_commit).performClick();
		AppHost.pause(100);
	}

	/** Solutions opened from a report, once loaded. */
	private static Activity solutions(Activity report) {
		Activity solutions = AppHost.next(report);
		AppHost.await(() -> pager(solutions).getAdapter() != null);
		AppHost.pause(300);
		return solutions;
	}

	/** The right answers a paper's report counts up to. */
	private static String rightCount(Activity report) {
		// The report fills this count in as its data arrives, hence the waits on it.
		return text(report, R.id.text_exercises_report);
	}

	/** The question cells of the answer card shown. */
	private static List<View> card(Activity activity) {
		List<View> cells = new ArrayList<View>();
		// Every answer-card cell on the page shown, in view order.
		findById(shown(activity), R.id.btn_answer, cells);
		return cells;
	}

	/** The button of the mock-exam breakdown's row of the type. */
	private static View typeButton(Activity report, String type) {
		List<View> buttons = new ArrayList<View>();
		// Every view with id btn in the report, in view order.
		findById(report.getWindow().getDecorView(), R.id.btn, buttons);
		for (View button : buttons) {
			View row = button;
			while (row.findViewById(R.id.node_value) == null) row = (View) row.getParent();
			// Climbs from the button to the nearest view holding a node_value and compares that
			// text with the type.
			if (text(row, R.id.node_value).equals(type)) return button;
		}
		// A type with no row fails the test.
		throw new AssertionError("no row of " + type);
	}

	private static boolean collected(Activity activity) {
		// The favourite button shows the state of the question shown.
		return ((CheckedTextView) activity.findViewById(R.id.text_collect)).isChecked();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String dialog() {
		// All texts of the latest dialog's window.
		return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static void confirm() {
		// Taps confirm on the latest dialog and lets its result start.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		AppHost.pause(100);
	}

	private static String clock(Activity activity) {
		// The clock as shown, minutes:seconds.
		return ((TextView) activity.findViewById(R.id.text_time)).getText().toString();
	}

	/** The seconds of a minutes:seconds clock. */
	private static int seconds(String clock) {
		String[] time = clock.split(":");
		// For example "119:58" gives 119 × 60 + 58 = 7198.
		return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
	}

	private static String texts(Activity activity) {
		return AppHost.texts(activity.getWindow().getDecorView());
	}

	/** Taps the first row of the list that shows the text, once the list shows it. */
	private static void tapRow(Activity activity, int listId, String text) {
		ListView list = (ListView) activity.findViewById(listId);
		// Polls until a row shows the text; row returns -1 while the adapter is null or empty.
		AppHost.await(() -> row(list, text) >= 0);
		int position = row(list, text);
		ListAdapter adapter = list.getAdapter();
		// A new view for the row is made from the adapter and passed to performItemClick, which
		// calls the list's item click listener with the position and id.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		AppHost.pause(100);
	}

	private static int row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Each row is made anew by the adapter, so rows off screen are searched as well.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (AppHost.texts(adapter.getView(i, null, list)).contains(text)) return i;
		}
		return -1;
	}

	private static ViewPager pager(Activity activity) {
		// The question pager; its adapter stays null until the screen's questions have loaded.
		return (ViewPager) activity.findViewById(R.id.question_viewpager);
	}

	/** The view of the page the pager shows: the page's fragment under the adapter's tag, as a recreated screen has it. */
	private static View shown(Activity activity) {
		ViewPager pager = pager(activity);
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>".
		// The lookup finds the page on display even in a recreated activity; a page not yet made
		// gives null here, and getView then throws.
		return ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
	}

	/** The texts of the page the pager shows. */
	private static String page(Activity activity) {
		// The joined texts of the page on display.
		return AppHost.texts(shown(activity));
	}

	/** Swipes to the pager's page. */
	private static void swipeTo(Activity activity, int page) {
		// The pager's scroll is smooth, so the test waits half a second for it to settle.
		pager(activity).setCurrentItem(page);
		AppHost.pause(500);
	}

	/** Ticks the option (0 for A) of the question shown. */
	private static void tick(Activity activity, int option) {
		// Options are found in view order, so index 0 is the first OptionItem, A.
		options(activity).get(option).performClick();
		// The pause lets a single choice move on to the next question.
		AppHost.pause(500);
	}

	private static List<View> options(Activity activity) {
		List<View> options = new ArrayList<View>();
		// Every OptionItem on the page shown.
		find(shown(activity), OptionItem.class, options);
		return options;
	}

	private static void findById(View view, int id, List<View> found) {
		// Depth-first, the view itself before its children, so the list keeps view order.
		if (view.getId() == id) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findById(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	private static void find(View view, Class<?> type, List<View> found) {
		// The same walk as findById, matching on type instead of id.
		if (type.isInstance(view)) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
