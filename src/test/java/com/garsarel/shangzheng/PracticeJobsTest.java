/*
 * Runs the app's written-test practice screens end to end under Robolectric. Each test signs in or
 * registers through AppHost, opens the home screen's practice page, and taps its way through the
 * tree, question sets, reports, history, error book, favourites and search, then checks what is
 * shown against the question bank and against what AppHost.server() has recorded. The helpers at
 * the bottom find views by walking the view tree, wait with AppHost.await until asynchronous loads
 * land, and drain the main looper after each tap, so every check runs after the app has reacted.
 * BANK is filled once when the class loads and is read by question, count and answer; registered
 * and mobile are written by register and read by the tests that act as that new user.
 */
package com.garsarel.shangzheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garsarel.shangzheng.fragment.PracticeFragment;
import com.garsarel.shangzheng.view.OptionItem;
import com.garsarel.shangzheng.view.RichText;
import com.garsarel.shangzheng.xlistview.XListView;
import com.garsarel.stub.AppHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The written-test practice jobs (map/jobs.md §C: C2-C7, C11-C14), each from the launcher as a
 * user runs it against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest {

	/**
	 * The account the sign-in tests use with the password "123456". Tests that need an empty
	 * record of answers or favourites call register instead, and the search test reads this
	 * account's favourite state before changing it rather than assuming one.
	 */
	private static final String STUDENT = "13800000002";
	/** The question bank of the stand-in, as its data file has it. */
	private static final List<JsonObject> BANK = new ArrayList<>();
	/**
	 * Counts registrations so each register call builds a distinct mobile: the first is
	 * 13580930001 and the twelfth is 13580930012. It is static, so it keeps counting across the
	 * fresh instance JUnit creates for each test method.
	 */
	private static int registered;

	static {
		// Each element of the resource's "questions" array is kept whole, so the helpers can read
		// its "id", "title", "type", "classify" and "answer". If the resource is absent, the null
		// stream makes the InputStreamReader constructor throw, and the class fails to initialise.
		for (JsonElement item : JsonParser.parseReader(new InputStreamReader(
				PracticeJobsTest.class.getResourceAsStream("/stub/exercises.json"), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonArray("questions")) {
			BANK.add(item.getAsJsonObject());
		}
	}

	/** The mobile of the user the test registered last. */
	private String mobile;

	// ---------------------------------------------------------------- the jobs

	@Test
	public void aLeafOrARowButtonOfTheTreeOpensAFreshSetOfItsType() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		View page = practicePage(home);
		// Tapping the group row first makes its child row shown, because row and text only match
		// views that are shown.
		click(row(page, "数量关系"));
		click(row(page, "数字推理"));
		Activity set = loaded(AppHost.next(home));
		// 20200 is not a multiple of 10000, so count uses a unit of 100 and counts the bank
		// questions whose classify lies in 20200 to 20299. pageCount leaves out the answer card
		// page.
		assertEquals(count(20200), pageCount(set));
		assertTrue(AppHost.texts(page(set)).contains("数字推理"));
		// The first page's position label reads "1/" followed by the set's size.
		assertTrue(AppHost.texts(page(set)).contains("1/" + count(20200)));
		assertEquals(20200, question(set).get("classify").getAsInt());

		// the row's button: the whole group
		click(row(page, "判断推理").findViewById(R.id.btn));
		Activity group = loaded(AppHost.next(home));
		assertTrue(AppHost.texts(page(group)).contains("判断推理"));
		// 30000 is a multiple of 10000, so the unit is 10000 and every classify from 30000 to
		// 39999 is counted: the whole group.
		assertEquals(count(30000), pageCount(group));
		for (int i = 0; i < count(30000); i++) {
			// Every page is visited, so each question of the set is checked; page() waits until
			// the newly current page has its view.
			pager(group).setCurrentItem(i);
			assertEquals(3, question(group).get("classify").getAsInt() / 10000);
		}
	}

	@Test
	public void smartPracticeOpensAMixedSet() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		// No tree row is involved here; the quick view on the practice page starts the set.
		click(practicePage(home).findViewById(R.id.home_quick_view));
		Activity set = loaded(AppHost.next(home));
		assertEquals(10, pageCount(set));
		Set<Integer> groups = new HashSet<>();
		for (int i = 0; i < 10; i++) {
			pager(set).setCurrentItem(i);
			assertTrue(AppHost.texts(page(set)).contains("智能练习"));
			groups.add(question(set).get("classify").getAsInt() / 10000);
		}
		// classify / 10000 names the group, so more than one distinct value shows the ten
		// questions come from several groups.
		assertTrue(groups.size() > 1);
	}

	@Test
	public void answeringSendsEachAnswerAndTheCardTimerAndFavouriteWork() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		View practice = practicePage(home);
		click(row(practice, "常识判断"));
		click(row(practice, "政治常识"));
		final Activity set = loaded(AppHost.next(home));
		// count is read before any answer. Because the card page follows the questions, the pager
		// ends on index count once the last question is left.
		final int count = pageCount(set);
		// single choices picked B, the multiple choice (18, answer ABC) A then AC
		for (int i = 0; i < count; i++) {
			final int next = i + 1;
			int question = question(set).get("id").getAsInt();
			List<OptionItem> options = options(page(set));
			// A type 1 question takes one pick and moves the pager on by itself, so the loop waits
			// for that move before checking what reached the server.
			if (question(set).get("type").getAsInt() == 1) {
				click(options.get(1));
				AppHost.await(() -> pager(set).getCurrentItem() == next);
				sent(STUDENT, question, "B");
			} else {
				// Any other type keeps the pager in place. Each tap sends every letter ticked so
				// far, first "A" and then "AC", so the test moves the pager itself.
				click(options.get(0));
				sent(STUDENT, question, "A");
				click(options.get(2));
				sent(STUDENT, question, "AC");
				assertEquals(i, pager(set).getCurrentItem());
				assertTrue(options.get(0).isChecked() && !options.get(1).isChecked() && options.get(2).isChecked());
				pager(set).setCurrentItem(next);
			}
		}
		// latestAnswers holds one entry per question, so its size equals count only if every
		// question, the multiple choice included, reached the server.
		assertEquals(count, AppHost.server().exercises.latestAnswers(STUDENT).size());

		// the answer card (shown after the last question) jumps to a question
		assertEquals(count, pager(set).getCurrentItem());
		// One view with this id exists per question on the card. numbers.get(1) is the second
		// question, which is why the pager lands on index 1.
		List<View> numbers = views(page(set), R.id.btn_answer);
		assertEquals(count, numbers.size());
		click(numbers.get(1));
		assertEquals(1, pager(set).getCurrentItem());
		int shown = question(set).get("id").getAsInt();

		// the timer runs, stops while the pause dialog shows, and runs again on resume
		CheckedTextView time = (CheckedTextView) set.findViewById(R.id.text_time);
		// The checked state of the time view marks the timer as running. A tap unchecks it and
		// opens the pause dialog, whose confirm button checks it again.
		assertTrue(time.isChecked());
		AppHost.click(set, R.id.text_time);
		assertFalse(time.isChecked());
		String paused = time.getText().toString();
		// Two and a half seconds with unchanged text show the clock stopped. The same wait after
		// confirming must change the text.
		AppHost.pause(2500);
		assertEquals(paused, time.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(time.isChecked());
		AppHost.pause(2500);
		assertNotEquals(paused, time.getText().toString());

		// favourite the question shown, then no more
		CheckedTextView collect = (CheckedTextView) set.findViewById(R.id.text_collect);
		// The favourite is shown only once the tap's request has been handled, so the test waits
		// on the checked state before asking the server.
		AppHost.click(set, R.id.text_collect);
		AppHost.await(collect::isChecked);
		assertTrue(AppHost.server().exercises.favoriteQuestions(STUDENT).contains(shown));
		AppHost.click(set, R.id.text_collect);
		AppHost.await(() -> !collect.isChecked());
		assertFalse(AppHost.server().exercises.favoriteQuestions(STUDENT).contains(shown));
		// Neither the answering nor the favouriting steps close the set.
		assertFalse(set.isFinishing());
	}

	/** Once a pause from the timer is over, time away from the screen is not counted. */
	@Test
	public void aResumedPauseLeavesTheTimerStoppedWhileTheScreenIsAway() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		Activity set = numberSeries(home, practicePage(home));
		AppHost.click(set, R.id.text_time);
		// The pause is confirmed at once, so the timer runs again before the screen goes away.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		// onPause is called directly to take the screen away. away is read after it, so any tick
		// already due is included.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(set);
		int away = seconds(set);
		AppHost.pause(3000);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(set);
		// A one-second margin allows for a tick in flight. With away at 42, 43 passes, but the 45
		// a running clock would reach after three seconds fails.
		assertTrue(seconds(set) <= away + 1);
	}

	@Test
	public void aNewPickReplacesASingleChoiceAndUntickingAllLeavesAQuestionUnanswered() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		View practice = practicePage(home);
		click(row(practice, "常识判断"));
		click(row(practice, "政治常识"));
		final Activity set = loaded(AppHost.next(home));
		// the pages of the first single choice and of the multiple choice
		int first = -1;
		int multi = -1;
		for (int i = 0; i < pageCount(set); i++) {
			pager(set).setCurrentItem(i);
			if (question(set).get("type").getAsInt() == 2) multi = i;
			else if (first < 0) first = i;
		}
		final int single = first;
		pager(set).setCurrentItem(single);
		int singleId = question(set).get("id").getAsInt();
		// Option index 1 is the letter B, because option maps A, B, C, D to indices 0 to 3.
		click(options(page(set)).get(1));
		AppHost.await(() -> pager(set).getCurrentItem() == single + 1);
		sent(STUDENT, singleId, "B");
		pager(set).setCurrentItem(single);
		List<OptionItem> options = options(page(set));
		// A second pick on a single choice must untick the first pick and send only the new
		// letter, then advance again.
		click(options.get(3));
		assertFalse(options.get(1).isChecked());
		assertTrue(options.get(3).isChecked());
		AppHost.await(() -> pager(set).getCurrentItem() == single + 1);
		sent(STUDENT, singleId, "D");

		pager(set).setCurrentItem(multi);
		int multiId = question(set).get("id").getAsInt();
		options = options(page(set));
		// each tap as a user taps, once the one before has reached the server
		for (Object[] tap : new Object[][] {{0, "A"}, {2, "AC"}, {0, "C"}, {2, ""}}) {
			click(options.get((Integer) tap[0]));
			sent(STUDENT, multiId, (String) tap[1]);
		}
		// The taps on the multiple choice leave the single choice's stored answer untouched.
		assertEquals("D", AppHost.server().exercises.latestAnswers(STUDENT).get(singleId));

		// Index pageCount is the card page, the one after the last question.
		pager(set).setCurrentItem(pageCount(set));
		List<View> numbers = views(page(set), R.id.btn_answer);
		// Colours are compared as resolved values, so the card must colour by answer state: D for
		// the single choice counts as answered, and the empty string for the multiple choice does
		// not.
		assertEquals(set.getResources().getColor(R.color.text_answer_answered), ((TextView) numbers.get(single)).getCurrentTextColor());
		assertEquals(set.getResources().getColor(R.color.text_answer_not_answered), ((TextView) numbers.get(multi)).getCurrentTextColor());
	}

	@Test
	public void anUnfinishedSetIsSavedAndResumedFromHistory() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		View practice = practicePage(home);
		final Activity set = numberSeries(home, practice);
		final int last = pageCount(set) - 1;
		// only the last question answered: the set moves on to the card by itself
		pager(set).setCurrentItem(last);
		// Option 3 is D. This is the only question answered, so after the save only the last page
		// and its card entry show an answer.
		click(options(page(set)).get(3));
		AppHost.await(() -> pager(set).getCurrentItem() == last + 1);
		// Three seconds on the clock before leaving, which the seconds >= 3 check relies on.
		AppHost.pause(3000);
		// back from the card goes to the question, back from there offers to save and leave
		set.onBackPressed();
		assertEquals(last, pager(set).getCurrentItem());
		AppHost.click(set, R.id.text_back);
		// The time is read while the save dialog is open, before confirming, so it is the value
		// the saved set should carry.
		int seconds = seconds(set);
		assertTrue(seconds >= 3);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		AppHost.await(set::isFinishing);

		Activity history = history(home, practice);
		// Row 0 is the newest set. It must name the type and carry the label the test checks for
		// an unfinished set.
		View newest = historyRow(history, 0);
		assertTrue(AppHost.texts(newest).contains("数字推理"));
		assertTrue(AppHost.texts(newest).contains("没做完"));
		clickRow(history, 0);
		final Activity resumed = loaded(AppHost.next(history));
		// at the last question answered, with the answers and the time spent
		assertEquals(last, pager(resumed).getCurrentItem());
		assertTrue(options(page(resumed)).get(3).isChecked());
		int shown = seconds(resumed);
		// The resumed time must lie in the range from seconds to seconds + 10. With 5 saved,
		// anything from 5 to 14 passes, which allows for time spent reopening but rejects a clock
		// reset to zero.
		assertTrue(shown + " after " + seconds, shown >= seconds && shown < seconds + 10);
		pager(resumed).setCurrentItem(0);
		// Page 0 was never answered, so none of its options may be ticked after resuming.
		for (OptionItem option : options(page(resumed))) assertFalse(option.isChecked());
		pager(resumed).setCurrentItem(last + 1);
		List<View> numbers = views(page(resumed), R.id.btn_answer);
		assertEquals(resumed.getResources().getColor(R.color.text_answer_not_answered), ((TextView) numbers.get(0)).getCurrentTextColor());
		assertEquals(resumed.getResources().getColor(R.color.text_answer_answered), ((TextView) numbers.get(last)).getCurrentTextColor());
	}

	@Test
	public void aSubmittedSetShowsTheServersReport() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		View practice = practicePage(home);
		// submitted answers the first question right and all the others wrong, so the report shows
		// one right.
		final Activity report = submitted(home, practice, STUDENT);
		String texts = AppHost.texts(report.getWindow().getDecorView());
		assertTrue(texts.contains("练习类型：数字推理"));
		assertTrue(texts.contains("共" + count(20200) + "道题"));
		// The count of right answers arrives from the server after the report opens, hence the
		// wait for "1".
		AppHost.await(() -> "1".equals(((TextView) report.findViewById(R.id.text_exercises_report)).getText().toString()));
		List<View> numbers = views(report.findViewById(R.id.chapter_answer_card), R.id.btn_answer);
		// getCreatedFromResId gives the drawable resource a background was inflated from: the
		// right style for question 1 and the wrong style for question 2.
		assertEquals(R.drawable.answer_btn_right, shadowOf(numbers.get(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.answer_btn_wrong, shadowOf(numbers.get(1).getBackground()).getCreatedFromResId());
		// Wrong answers exist, so the wrong-only solutions are offered.
		assertTrue(report.findViewById(R.id.error_question_analysis).isEnabled());

		// the difficulty is the server's, as the history shows it for the same set
		Activity history = history(home, practice);
		String row = AppHost.texts(historyRow(history, 0));
		assertTrue(row, row.contains("共" + count(20200) + "道，做对1道。"));
		// The difficulty is cut out of the row between "难度" and "，共". A row reading "难度2.6，共"
		// gives 2.6, which rounds to 3, and the rating bar must show exactly 3 (delta 0).
		float difficulty = Float.parseFloat(row.substring(row.indexOf("难度") + 2, row.indexOf("，共")));
		assertTrue(difficulty > 0);
		assertEquals(Math.round(difficulty), ((RatingBar) report.findViewById(R.id.exercises_report_ratingbar)).getRating(), 0);
	}

	@Test
	public void solutionsShowAllOrTheWrongOnesAndFavouriteTheirQuestion() {
		Activity home = register();
		View practice = practicePage(home);
		// A freshly registered user, so the favourite set checked below holds only what this test
		// adds.
		Activity report = submitted(home, practice, mobile);

		AppHost.click(report, R.id.all_question_analysis);
		final Activity all = loaded(AppHost.next(report));
		assertEquals(count(20200), pageCount(all));
		// Page 0 was answered right, and the text must state the right letter followed by the
		// right-answer wording.
		assertTrue(AppHost.texts(page(all)).contains("正确答案是" + answer(all) + ", 回答正确"));
		pager(all).setCurrentItem(1);
		int wrong = question(all).get("id").getAsInt();
		// Page 1 was answered with wrong(answer), so the text must give both that letter and the
		// right one.
		assertTrue(AppHost.texts(page(all)).contains("正确答案是" + answer(all) + ", 你的答案是" + wrong(answer(all)) + ", 回答错误"));
		CheckedTextView collect = (CheckedTextView) all.findViewById(R.id.text_collect);
		assertFalse(collect.isChecked());
		AppHost.click(all, R.id.text_collect);
		AppHost.await(collect::isChecked);
		assertEquals(Collections.singleton(wrong), AppHost.server().exercises.favoriteQuestions(mobile));

		// only the wrong ones, from the first with its favourite state, which the bar changes
		AppHost.click(report, R.id.error_question_analysis);
		final Activity wrongOnly = loaded(AppHost.next(report));
		// With one right and the rest wrong, the wrong-only set has one page fewer.
		assertEquals(count(20200) - 1, pageCount(wrongOnly));
		assertEquals(wrong, question(wrongOnly).get("id").getAsInt());
		// The label keeps the question's position in the full set: the first wrong question is
		// "2/".
		assertTrue(AppHost.texts(page(wrongOnly)).contains("2/" + count(20200)));
		CheckedTextView wrongCollect = (CheckedTextView) wrongOnly.findViewById(R.id.text_collect);
		// The favourite made on the all-solutions screen must show here, and undoing it here must
		// empty the server's set.
		assertTrue(wrongCollect.isChecked());
		AppHost.click(wrongOnly, R.id.text_collect);
		AppHost.await(() -> !wrongCollect.isChecked());
		assertEquals(Collections.emptySet(), AppHost.server().exercises.favoriteQuestions(mobile));
	}

	@Test
	public void theErrorBookListsTypesWithWrongQuestionsAndPractisesThem() {
		Activity home = register();
		View practice = practicePage(home);
		Activity other = more(home, practice);
		AppHost.click(other, R.id.question_error);
		Activity none = AppHost.next(other);
		// A new user with nothing answered sees the empty view of the error book.
		AppHost.await(() -> none.findViewById(R.id.no_question).isShown());

		// one right, one wrong
		final Activity set = numberSeries(home, practice);
		int right = question(set).get("id").getAsInt();
		// The first question is answered right and moves on by itself; the second is answered
		// wrong. The wait ensures both answers reached the server before the error book is opened
		// again.
		click(option(set, answer(set)));
		AppHost.await(() -> pager(set).getCurrentItem() == 1);
		int wrong = question(set).get("id").getAsInt();
		click(option(set, wrong(answer(set))));
		AppHost.await(() -> AppHost.server().exercises.latestAnswers(mobile).size() == 2);

		AppHost.click(other, R.id.question_error);
		Activity book = AppHost.next(other);
		View tree = book.findViewById(R.id.container);
		AppHost.await(() -> text(tree, "数量关系") != null);
		// The group label carries its count after three spaces. Only the wrong question counts, so
		// both levels show 1.
		assertEquals("数量关系   1道", text(tree, "数量关系").getText().toString());
		click(row(tree, "数量关系"));
		assertEquals("数字推理   1道", text(tree, "数字推理").getText().toString());
		click(row(tree, "数字推理"));
		Activity mistakes = loaded(AppHost.next(book));
		assertEquals(1, pageCount(mistakes));
		assertTrue(AppHost.texts(page(mistakes)).contains("数字推理"));
		// The error set holds just the wrong question; the right one is left out.
		assertEquals(wrong, question(mistakes).get("id").getAsInt());
		assertNotEquals(right, wrong);
	}

	@Test
	public void favouritesListTheirTypesOpenTheirSolutionsAndCanBeUndone() {
		Activity home = register();
		View practice = practicePage(home);
		Activity set = politicsFavourited(home, practice);
		int favourite = question(set).get("id").getAsInt();
		AppHost.await(((CheckedTextView) set.findViewById(R.id.text_collect))::isChecked);

		Activity other = more(home, practice);
		AppHost.click(other, R.id.question_collect);
		Activity favourites = AppHost.next(other);
		View tree = favourites.findViewById(R.id.container);
		AppHost.await(() -> text(tree, "常识判断") != null);
		assertEquals("常识判断   1道", text(tree, "常识判断").getText().toString());
		click(row(tree, "常识判断"));
		// The child row is matched by its whole label, count included.
		click(row(tree, "政治常识   1道"));
		Activity solutions = loaded(AppHost.next(favourites));
		assertEquals(1, pageCount(solutions));
		assertEquals(favourite, question(solutions).get("id").getAsInt());
		assertTrue(AppHost.texts(page(solutions)).contains("正确答案是"));
		CheckedTextView collect = (CheckedTextView) solutions.findViewById(R.id.text_collect);
		assertTrue(collect.isChecked());
		AppHost.click(solutions, R.id.text_collect);
		AppHost.await(() -> !collect.isChecked());
		// Undoing the favourite from the solutions empties the server's favourites.
		assertTrue(AppHost.server().exercises.favoriteQuestions(mobile).isEmpty());

		AppHost.click(other, R.id.question_collect);
		Activity empty = AppHost.next(other);
		// Opening the favourites again after the undo shows the empty view.
		AppHost.await(() -> empty.findViewById(R.id.no_question).isShown());
	}

	@Test
	public void historyPagesThroughPastSetsAndAFinishedOneOpensItsReport() {
		Activity home = register();
		View practice = practicePage(home);
		// the oldest set submitted unanswered, after the question whether to
		Activity first = numberSeries(home, practice);
		// The card's commit asks for confirmation with the tip_exercises_commit text. Confirming
		// submits the set with nothing answered.
		AppHost.click(first, R.id.text_answercard);
		AppHost.click(first, R.id.btn_commit);
		assertEquals(first.getString(R.string.tip_exercises_commit),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		// This takes the report that the commit started, so the next started activity seen from
		// first is not left pending.
		AppHost.next(first);
		// then twenty more, each opened and left before it is shown
		List<Activity> left = new ArrayList<>();
		// The tree is still expanded from numberSeries. Each tap starts a set, which is only
		// created, never started or resumed, so it is saved without being shown.
		for (int i = 0; i < 20; i++) {
			click(row(practice, "数字推理"));
			left.add(Robolectric.buildActivity(QuestionActivity.class, shadowOf(home).getNextStartedActivity()).create().get());
		}
		// Each set is waited on until its data has come, so all twenty are on the server before
		// the history is read.
		for (Activity set : left) loaded(set);

		Activity history = history(home, practice);
		XListView list = (XListView) history.findViewById(R.id.exercises_history_list);
		// The adapter counts two entries beyond the rows, one of them before the rows, as
		// historyRow's position + 1 shows. So 20 rows means the first page holds the twenty newest
		// sets and leaves out the oldest.
		assertEquals(20, list.getAdapter().getCount() - 2);
		assertTrue(AppHost.texts(historyRow(history, 19)).contains("没做完"));
		// A tap on the footer loads the next page. With just one more set, the list reaches 21
		// rows and the toast says all are loaded.
		click(history.findViewById(R.id.xlistview_footer_content));
		AppHost.await(() -> list.getAdapter().getCount() - 2 == 21);
		assertEquals("所有练习历史已经加载完毕", ShadowToast.getTextOfLatestToast());
		View oldest = historyRow(history, 20);
		// The oldest row is the submitted set with none right.
		assertTrue(AppHost.texts(oldest).contains("共" + count(20200) + "道，做对0道。"));
		clickRow(history, 20);
		Activity report = delivered(history);
		assertEquals(ExercisesReportActivity.class, report.getClass());
		assertTrue(AppHost.texts(report.getWindow().getDecorView()).contains("共" + count(20200) + "道题"));
		// This submitted set had nothing answered, and the wrong-only solutions are not offered
		// for it.
		assertFalse(report.findViewById(R.id.error_question_analysis).isEnabled());
	}

	/** A second pull while the next page is on its way asks for it no second time. */
	@Test
	public void aSecondPullWhileMoreHistoryLoadsAddsItOnce() {
		Activity home = register();
		View practice = practicePage(home);
		List<Activity> left = new ArrayList<>();
		// 21 sets fill the first page and put exactly one row on the second.
		for (int i = 0; i < 21; i++) {
			// The group row is tapped only while its leaf is hidden, so the loop works whatever
			// state the tree is in.
			if (text(practice, "数字推理") == null) click(row(practice, "数量关系"));
			click(row(practice, "数字推理"));
			left.add(Robolectric.buildActivity(QuestionActivity.class, shadowOf(home).getNextStartedActivity()).create().get());
		}
		for (Activity set : left) loaded(set);

		Activity history = history(home, practice);
		XListView list = (XListView) history.findViewById(R.id.exercises_history_list);
		View footer = history.findViewById(R.id.xlistview_footer_content);
		// Two taps back to back, the second before the first page's answer has come.
		footer.performClick();
		footer.performClick();
		AppHost.await(() -> list.getAdapter().getCount() - 2 >= 21);
		// Waiting on AppHost.answered lets a duplicate load land, if there is one, before the
		// count is held to exactly 21.
		AppHost.await(AppHost::answered);
		assertEquals(21, list.getAdapter().getCount() - 2);
	}

	/** The wrong-only solutions, opened for a favourite list, show its questions. */
	@Test
	public void theWrongOnlySolutionsShowAFavouriteListsQuestions() {
		favouriteListShown(ErrorQuestionSolutionActivity.class);
	}

	/** The wrong-only mock solutions, opened for a favourite list, show its questions. */
	@Test
	public void theWrongOnlyMockSolutionsShowAFavouriteListsQuestions() {
		favouriteListShown(ErrorExaminationSolutionActivity.class);
	}

	/** The home recreated by the system (a rotation): its practice page shows its tree again, and its "more" opens. */
	@Test
	public void thePracticePageWorksOnceTheHomeIsRecreated() {
		Activity signedIn = AppHost.signIn(STUDENT, "123456");
		// setup runs the home screen through create, start and resume with the signed-in intent.
		// recreate then replaces it as a configuration change does.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, signedIn.getIntent()).setup();
		practicePage(controller.get());
		controller.recreate();
		Activity home = controller.get();
		assertFalse(home.isFinishing());
		// The recreated home's practice page must load its tree again, and its "more" button must
		// open PracticeOtherActivity.
		assertEquals(PracticeOtherActivity.class, more(home, practicePage(home)).getClass());
	}

	/** A set recreated by the system (a rotation) is loaded again, and a pick on its page is sent. */
	@Test
	public void aSetRecreatedByTheSystemSendsThePicksMadeOnIt() {
		Activity home = register();
		View practice = practicePage(home);
		click(row(practice, "数量关系"));
		click(row(practice, "数字推理"));
		// The set is held through its controller so it can be recreated.
		ActivityController<Activity> set = shownAsController(home);
		loaded(set.get());
		set.recreate();
		Activity again = loaded(set.get());
		assertFalse(again.isFinishing());
		int shown = question(again).get("id").getAsInt();
		String right = answer(again);
		click(option(again, right));
		// A pick made on the recreated screen must still reach the server.
		sent(mobile, shown, right);
	}

	/** The solutions, recreated by the system (a rotation), show the same question on a page. */
	@Test
	public void theSolutionsShowTheSameQuestionsOnceRecreated() {
		Activity home = register();
		Activity report = submitted(home, practicePage(home), mobile);
		AppHost.click(report, R.id.all_question_analysis);
		ActivityController<Activity> solutions = shownAsController(report);
		// Page 1 was answered wrong, so its text contains the wrong-answer wording.
		pager(loaded(solutions.get())).setCurrentItem(1);
		// attached reads the fragment the pager put on screen, so the comparison after recreate
		// uses the restored page and not one built anew.
		String shown = AppHost.texts(attached(solutions.get(), 1));
		assertTrue(shown.contains("回答错误"));
		solutions.recreate();
		Activity again = loaded(solutions.get());
		assertEquals(count(20200), pageCount(again));
		pager(again).setCurrentItem(1);
		assertEquals(shown, AppHost.texts(attached(again, 1)));
	}

	/** The wrong-only solutions, recreated by the system while their answer card shows, show the card. */
	@Test
	public void theSolutionsAnswerCardShowsOnceRecreated() {
		Activity home = register();
		Activity report = submitted(home, practicePage(home), mobile);
		AppHost.click(report, R.id.error_question_analysis);
		ActivityController<Activity> wrongOnly = shownAsController(report);
		// The card's index equals the question count, since it is the page after the last
		// question.
		int card = pageCount(loaded(wrongOnly.get()));
		AppHost.click(wrongOnly.get(), R.id.text_answercard);
		assertEquals(card, views(attached(wrongOnly.get(), card), R.id.btn_answer).size());
		wrongOnly.recreate();
		Activity again = loaded(wrongOnly.get());
		AppHost.click(again, R.id.text_answercard);
		assertEquals(card, views(attached(again, card), R.id.btn_answer).size());
	}

	@Test
	public void searchFindsQuestionsByKeywordAndShowsOneWithItsFavouriteState() {
		Activity home = AppHost.signIn(STUDENT, "123456");
		Activity other = more(home, practicePage(home));
		AppHost.click(other, R.id.data_search);
		Activity search = AppHost.next(other);
		XListView list = (XListView) search.findViewById(R.id.search_list);
		// an empty keyword finds nothing and leaves the screen as it was
		AppHost.type(search, R.id.search_search, "  ");
		AppHost.click(search, R.id.search_action);
		AppHost.await(() -> "没有搜索到任何题目".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(search.isFinishing());
		assertEquals(0, list.getAdapter().getCount() - 2);

		AppHost.type(search, R.id.search_search, "光的折射");
		AppHost.click(search, R.id.search_action);
		AppHost.await(() -> list.getAdapter().getCount() - 2 == 1);
		// The prior favourite state of question 21 is read first, so the test holds whether or not
		// an earlier test left it favourited.
		boolean favourite = AppHost.server().exercises.favoriteQuestions(STUDENT).contains(21);
		Activity info = openResult(search, list);
		String texts = AppHost.texts(info.getWindow().getDecorView());
		assertTrue(texts.contains("(单选题)下列现象中，属于光的折射的是："));
		assertTrue(texts.contains("插入水中的筷子看起来弯折"));
		// The solution shows the right letter, the analysis and the knowledge point, all taken
		// from the bank entry.
		assertTrue(texts.contains("正确答案是A ."));
		assertTrue(texts.contains("区分光的直线传播、反射与折射。"));
		assertTrue(texts.contains("初中物理：光的折射。"));
		CheckedTextView collect = (CheckedTextView) info.findViewById(R.id.text_collect);
		assertEquals(favourite, collect.isChecked());
		AppHost.click(info, R.id.text_collect);
		AppHost.await(() -> collect.isChecked() != favourite);
		assertEquals(!favourite, AppHost.server().exercises.favoriteQuestions(STUDENT).contains(21));

		// the same result again: the state it is in now, which a tap changes back
		Activity again = openResult(search, list);
		CheckedTextView collectAgain = (CheckedTextView) again.findViewById(R.id.text_collect);
		AppHost.await(() -> collectAgain.isChecked() != favourite);
		AppHost.click(again, R.id.text_collect);
		AppHost.await(() -> collectAgain.isChecked() == favourite);
		assertEquals(favourite, AppHost.server().exercises.favoriteQuestions(STUDENT).contains(21));
	}

	@Test
	public void aTappedImageOpensFullScreen() throws ReflectiveOperationException {
		Activity home = AppHost.signIn(STUDENT, "123456");
		View practice = practicePage(home);
		click(row(practice, "资料分析"));
		click(row(practice, "图表资料"));
		Activity set = loaded(AppHost.next(home));
		// the material's picture, once it has come
		final RichText material = (RichText) text(page(set), "(材料)");
		// The image span must exist and its drawable have real bounds, which happens only once the
		// picture has loaded.
		AppHost.await(() -> images(material).length == 1 && images(material)[0].getDrawable().getBounds().width() > 0);
		// Robolectric's text measure finds offset 0 under any point of a line with styled text, so
		// RichText.onTouchEvent cannot find the picture under a tap there; the tap is handed on as
		// it hands it: the loaded picture to the text's listener.
		Drawable placeholder = images(material)[0].getDrawable();
		// The placeholder drawable keeps the loaded picture in a private field named "image";
		// field reads it by reflection.
		Drawable picture = (Drawable) field(placeholder.getClass(), "image").get(placeholder);
		((RichText.OnImageClickListener) field(RichText.class, "mOnImageClickListener").get(material)).imageClicked(picture);

		Activity full = AppHost.next(set);
		assertEquals(FullScreenImageActivity.class, full.getClass());
		Drawable shown = ((ImageView) full.findViewById(R.id.view_zoom_map)).getDrawable();
		// The full-screen view must show the picture itself at 160 by 100, not a scaled copy of
		// the placeholder.
		assertEquals(160, shown.getIntrinsicWidth());
		assertEquals(100, shown.getIntrinsicHeight());
	}

	// ---------------------------------------------------------------- a user's ways through the app

	/** Registers a new user through the app, as a user does, and returns the home screen. */
	private Activity register() {
		// %04d pads the counter to four digits, so every number has the same length.
		mobile = String.format("1358093%04d", ++registered);
		Activity landing = AppHost.next(AppHost.launch());
		AppHost.click(landing, R.id.text_register);
		Activity form = AppHost.next(landing);
		AppHost.type(form, R.id.input_mobile, mobile);
		AppHost.type(form, R.id.input_password, "123456");
		AppHost.type(form, R.id.input_password_confirm, "123456");
		AppHost.click(form, R.id.text_next);
		// Confirms the dialog shown after the first form, before the code entry screen.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		Activity verify = AppHost.next(form);
		// The code is read from the server's account record for this mobile, as a user would
		// receive it.
		AppHost.type(verify, R.id.input_vericode, AppHost.server().account.smsCode(mobile));
		AppHost.click(verify, R.id.text_next);
		Activity home = AppHost.next(verify);
		// Gives the home screen half a second after opening before the test goes on.
		AppHost.pause(500);
		return home;
	}

	/** The practice page of the home screen, shown from the menu, with its tree loaded. */
	private static View practicePage(Activity home) {
		// The menu's first entry puts the practice fragment on the home screen.
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.btn1);
		View page = null;
		// If the manager holds more than one PracticeFragment, the last one wins.
		for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PracticeFragment) page = fragment.getView();
		}
		final View shown = page;
		// The tree counts as loaded once this top-level label is shown.
		AppHost.await(() -> text(shown, "言语理解与表达") != null);
		return shown;
	}

	/** A new set of the number series (数字推理, single choices), from the tree. */
	private static Activity numberSeries(Activity home, View practice) {
		// The group row is tapped only while its leaf is hidden, so a call made after the tree was
		// expanded still works.
		if (text(practice, "数字推理") == null) click(row(practice, "数量关系"));
		click(row(practice, "数字推理"));
		return loaded(AppHost.next(home));
	}

	/** A number series set with the first question answered right, the others wrong, and submitted: its report. */
	private static Activity submitted(Activity home, View practice, String mobile) {
		final Activity set = numberSeries(home, practice);
		final int count = pageCount(set);
		for (int i = 0; i < count; i++) {
			final int next = i + 1;
			// Every pick is on a single choice and moves the pager on by itself, so after the loop
			// the pager is on the card, where btn_commit lives.
			click(option(set, i == 0 ? answer(set) : wrong(answer(set))));
			AppHost.await(() -> pager(set).getCurrentItem() == next);
		}
		// The set is committed only once every answer is on the server, so the report counts them
		// all.
		AppHost.await(() -> AppHost.server().exercises.latestAnswers(mobile).size() == count);
		click(page(set).findViewById(R.id.btn_commit));
		Activity report = delivered(set);
		assertEquals(ExercisesReportActivity.class, report.getClass());
		return report;
	}

	/** A set of 政治常识 from the tree, its question shown favourited and kept so on the server. */
	private Activity politicsFavourited(Activity home, View practice) {
		click(row(practice, "常识判断"));
		click(row(practice, "政治常识"));
		Activity set = loaded(AppHost.next(home));
		// Only the first page's question is favourited, and the wait holds until the server has
		// it.
		int favourite = question(set).get("id").getAsInt();
		AppHost.click(set, R.id.text_collect);
		AppHost.await(() -> AppHost.server().exercises.favoriteQuestions(mobile).contains(favourite));
		return set;
	}

	/** A new user's favourite of 政治常识, its row's list opened on the screen: the one question, favourited. */
	private void favouriteListShown(Class<? extends Activity> screen) {
		Activity home = register();
		Activity set = politicsFavourited(home, practicePage(home));
		int favourite = question(set).get("id").getAsInt();
		Intent intent = new Intent(home, screen);
		intent.putExtra("questionTypeName", "政治常识");
		// Integer division drops the last two digits of classify, the row's type. For example,
		// 10203 becomes 10200.
		intent.putExtra("favoriteType", question(set).get("classify").getAsInt() / 100 * 100);
		// The screen is started directly with these extras rather than from a tree row.
		Activity solutions = loaded(AppHost.show(intent));
		assertEquals(1, pageCount(solutions));
		assertEquals(favourite, question(solutions).get("id").getAsInt());
		assertTrue(((CheckedTextView) solutions.findViewById(R.id.text_collect)).isChecked());
	}

	/** Waits until the server has the letters as the user's last answer to the question. */
	private static void sent(String mobile, int question, String letters) {
		// letters.equals is called on the expected value, so a question with no answer yet (null)
		// just keeps the wait going.
		AppHost.await(() -> letters.equals(AppHost.server().exercises.latestAnswers(mobile).get(question)));
	}

	/** The practice page's "more" screen. */
	private static Activity more(Activity home, View practice) {
		// The title's right view on the practice page opens the "more" screen.
		click(practice.findViewById(R.id.rl_title_right));
		return AppHost.next(home);
	}

	/** The history screen, from the practice page's "more" screen, with its first page. */
	private static Activity history(Activity home, View practice) {
		Activity other = more(home, practice);
		AppHost.click(other, R.id.question_history);
		final Activity history = AppHost.next(other);
		// A count above 2 means at least one row beyond the two extra entries, so the first page
		// has come.
		AppHost.await(() -> ((XListView) history.findViewById(R.id.exercises_history_list)).getAdapter().getCount() > 2);
		return history;
	}

	/** The row of the history list at the position (from 0). */
	private static View historyRow(Activity history, int position) {
		XListView list = (XListView) history.findViewById(R.id.exercises_history_list);
		// getView builds a fresh row from the adapter's data rather than reading an on-screen
		// child. position + 1 skips the entry before the rows.
		return list.getAdapter().getView(position + 1, null, list);
	}

	private static void clickRow(Activity history, int position) {
		XListView list = (XListView) history.findViewById(R.id.exercises_history_list);
		// The list's position includes the leading entry, while the id passed is the row index
		// from 0.
		list.performItemClick(historyRow(history, position), position + 1, position);
	}

	/** The first search result, opened, and half a second for it to ask the server its favourite state. */
	private static Activity openResult(Activity search, XListView list) {
		// Index 1 is the first result, after the leading entry.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Activity info = delivered(search);
		// AppHost.await is used as a wall-clock delay here: the condition turns true only after
		// half a second has passed.
		final long asked = System.currentTimeMillis() + 500;
		AppHost.await(() -> System.currentTimeMillis() > asked);
		return info;
	}

	/** The seconds the question bar's timer shows. */
	private static int seconds(Activity activity) {
		// The timer reads minutes and seconds, so "01:05" gives 65.
		String[] time = ((TextView) activity.findViewById(R.id.text_time)).getText().toString().split(":");
		return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// getDeclaredField sees only fields declared by the type itself, not its superclasses.
		// setAccessible opens private ones.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static ImageSpan[] images(TextView text) {
		Spanned spanned = (Spanned) text.getText();
		// Every ImageSpan over the whole text, in the order getSpans returns them.
		return spanned.getSpans(0, spanned.length(), ImageSpan.class);
	}

	/**
	 * Waits until the screen starts another one, and shows that one with the intent as a device
	 * delivers it: marshalled, so the extras it reads are copies (Robolectric hands over the
	 * objects themselves).
	 */
	private static Activity delivered(Activity from) {
		// A one-element array lets the lambda store the intent it finds.
		final Intent[] started = {null};
		AppHost.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		Parcel parcel = Parcel.obtain();
		try {
			// Writing the intent to a parcel and reading it back yields a new Intent whose extras
			// are unmarshalled copies.
			started[0].writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent delivered = Intent.CREATOR.createFromParcel(parcel);
			// Without the test's class loader, app Parcelables in the extras could not be read
			// back.
			delivered.setExtrasClassLoader(PracticeJobsTest.class.getClassLoader());
			return AppHost.show(delivered);
		} finally {
			// The parcel goes back to the pool even if show throws.
			parcel.recycle();
		}
	}

	/** Waits until the screen starts another one, and shows that one: its controller, as the system holds it. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> shownAsController(Activity from) {
		final Intent[] started = {null};
		AppHost.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			// The class is looked up by the component name of the started intent. setup takes it
			// through create, start and resume.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(started[0].getComponent().getClassName()), started[0]).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The view of the page at the position that the pager has attached (a recreated screen's may be the system's). */
	private static View attached(Activity activity, int position) {
		final View[] view = {null};
		AppHost.await(() -> {
			// FragmentPagerAdapter tags the fragments it adds with "android:switcher:", the
			// pager's id and the position. After a recreate, the manager restores fragments under
			// the same tag.
			Fragment page = ((FragmentActivity) activity).getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.question_viewpager + ":" + position);
			return (view[0] = page == null ? null : page.getView()) != null;
		});
		return view[0];
	}

	/** Waits until the question screen has its set from the server. */
	private static Activity loaded(final Activity set) {
		// The adapter is set only once the set has come from the server, so a non-null adapter
		// marks the screen as loaded.
		AppHost.await(() -> pager(set).getAdapter() != null);
		return set;
	}

	private static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.question_viewpager);
	}

	/** The questions of the set (the answer card is the page after them). */
	private static int pageCount(Activity set) {
		// The answer card is always the adapter's last page, hence the minus one.
		return pager(set).getAdapter().getCount() - 1;
	}

	/** The page shown. */
	private static View page(Activity activity) {
		ViewPager pager = pager(activity);
		// Waits until the fragment that getItem returns for the current index has a view, then
		// asks for it again to return that view.
		AppHost.await(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView() != null);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** The question of the bank that the page shown holds. */
	private static JsonObject question(Activity activity) {
		String texts = AppHost.texts(page(activity));
		for (JsonObject question : BANK) {
			// The first bank question whose title appears anywhere in the page's text. If one
			// title contains another, the earlier in BANK wins.
			if (texts.contains(question.get("title").getAsString())) return question;
		}
		throw new AssertionError("no question of the bank shown: " + texts);
	}

	/** How many questions of the bank are of the group or the row of the tree. */
	private static int count(int type) {
		// A type ending in four zeros is a group and compared on classify / 10000; any other type
		// is a row and compared on classify / 100. For example, 30000 matches 30000 to 39999, and
		// 20200 matches 20200 to 20299.
		int unit = type % 10000 == 0 ? 10000 : 100;
		int count = 0;
		for (JsonObject question : BANK) {
			if (question.get("classify").getAsInt() / unit == type / unit) count++;
		}
		return count;
	}

	/** The letter of the right answer of the single choice the page shown holds. */
	private static String answer(Activity activity) {
		return question(activity).get("answer").getAsString();
	}

	/** The letter after the right one's: a wrong answer of a single choice. */
	private static String wrong(String answer) {
		// Steps one letter forward modulo four: A gives B, and D wraps to A. This assumes four
		// options.
		return String.valueOf((char) ('A' + (answer.charAt(0) - 'A' + 1) % 4));
	}

	/** The option of the letter on the page shown. */
	private static OptionItem option(Activity activity, String letter) {
		// A maps to index 0 and D to index 3, in the order options finds them.
		return options(page(activity)).get(letter.charAt(0) - 'A');
	}

	private static List<OptionItem> options(View page) {
		List<OptionItem> options = new ArrayList<>();
		collect(page, view -> view instanceof OptionItem, options);
		return options;
	}

	private static List<View> views(View root, int id) {
		List<View> found = new ArrayList<>();
		collect(root, view -> view.getId() == id, found);
		return found;
	}

	/** The row of the tree whose label starts with the text. */
	private static View row(View page, String text) {
		// A tree label's parent is its row, which also holds the row's btn.
		return (View) text(page, text).getParent();
	}

	private static TextView text(View root, String start) {
		List<TextView> found = new ArrayList<>();
		// isShown leaves out labels under collapsed rows, so a leaf is found only while its group
		// is open.
		collect(root, view -> view instanceof TextView && view.isShown()
				&& ((TextView) view).getText().toString().startsWith(start), found);
		// null when nothing matches; callers use this to test whether a label is shown.
		return found.isEmpty() ? null : found.get(0);
	}

	private interface Match {
		boolean holds(View view);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void collect(View view, Match match, List<T> found) {
		// A depth-first, pre-order walk, so found lists matches in layout order and text returns
		// the topmost match.
		if (match.holds(view)) found.add((T) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), match, found);
			}
		}
	}

	private static void click(View view) {
		// performClick returns false when no listener ran. Idling the main looper then runs the
		// work the tap posted.
		if (!view.performClick()) throw new AssertionError("nothing happens on a tap of " + view);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
