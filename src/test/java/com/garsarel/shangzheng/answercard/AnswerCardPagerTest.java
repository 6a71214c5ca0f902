/*
 * Hosts an AnswerCardPager in a bare FragmentActivity and feeds it two chapters, of three and two
 * questions, through its delegate. The test then checks the rendered card: the delegate's title,
 * one chapter title row per chapter, one answer button per question numbered across chapters, and
 * button colours taken from each item's answer status. Taps on a question, a chapter title and the
 * commit button must reach the delegate in that order, which the test records in calls.
 */
package com.garsarel.shangzheng.answercard;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnswerCardPagerTest {

    /**
     * Delegate callbacks append here in the order they fire, and the last assertion compares the
     * list's whole string form.
     */
    private List<String> calls = new ArrayList<String>();

    private static Chapter chapter(String name, int count) {
        Chapter chapter = new Chapter();
        chapter.setName(name);
        chapter.setQuestionCount(count);
        return chapter;
    }

    /**
     * Walks depth-first with the parent before its children, so found holds matches in layout
     * order, and the list indexes used below depend on that order.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void chaptersNumberTheirQuestionsOnAndReportTheQuestionTapped() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        chapters.add(chapter("常识判断", 3));
        chapters.add(chapter("言语理解", 2));
        AnswerCardPager pager = new AnswerCardPager();
        pager.setDelegate(new AnswerCardPager.AnswerCardFragmentDelegate() {
            @Override
            public String getAnswerCardTitle() {
                return "答题卡";
            }

            @Override
            public boolean showChapterTitle() {
                return true;
            }

            @Override
            public void onChapterTitleClicked(int chapterIndex) {
                calls.add("chapter " + chapterIndex);
            }

            @Override
            public ArrayList<Chapter> getChapters() {
                return chapters;
            }

            @Override
            public AnswerItem.AnswerItemData getAnswerItemData(int index) {
                // Only question 0 is marked answered, so buttons 0 and 1 should show the two
                // different status colours.
                AnswerItem.AnswerItemQuestionData data = new AnswerItem.AnswerItemQuestionData(index);
                data.setAnswerStatus(index == 0 ? AnswerItem.AnswerItemQuestionData.STATUS_ANSWERED
                        : AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED);
                return data;
            }

            @Override
            public void onQuestionClicked(int index) {
                calls.add("question " + index);
            }

            @Override
            public void onCommitButtonClicked() {
                calls.add("commit");
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commit();
        // Runs the commit at once, so getView on the next line already returns the pager's view.
        activity.getSupportFragmentManager().executePendingTransactions();
        View root = pager.getView();

        assertEquals("答题卡", ((TextView) root.findViewById(R.id.text_name)).getText().toString());
        List<View> titles = new ArrayList<View>();
        collect(root, R.id.text_chapter_title, titles);
        assertEquals("言语理解", ((TextView) titles.get(1)).getText().toString());
        List<View> buttons = new ArrayList<View>();
        collect(root, R.id.btn_answer, buttons);
        // Three buttons from the first chapter plus two from the second.
        assertEquals(5, buttons.size());
        // Index 3 is the first button of the second chapter, and it reads 4 because numbering
        // carries on from the first chapter's three questions instead of restarting.
        assertEquals("4", ((TextView) buttons.get(3)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.text_answer_answered),
                ((TextView) buttons.get(0)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.text_answer_not_answered),
                ((TextView) buttons.get(1)).getCurrentTextColor());

        // Button 3 reports question index 3 and title 1 reports chapter 1, so delegate indexes are
        // zero-based even though that button's label is 4.
        buttons.get(3).performClick();
        titles.get(1).performClick();
        root.findViewById(R.id.btn_commit).performClick();
        assertEquals("[question 3, chapter 1, commit]", calls.toString());
    }
}
