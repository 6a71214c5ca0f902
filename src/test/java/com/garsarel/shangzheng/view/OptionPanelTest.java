/*
 * Checks that an OptionPanel rendered with three options starts with nothing checked. As an
 * editable single-choice panel, it must uncheck the old pick when a new one is made and report
 * each new answer to its delegate as an array of checked indices.
 */
package com.garsarel.shangzheng.view;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionPanelTest {

    @Test
    public void theOptionsOfAPanelStartUnchecked() {
        // The answer list is discarded; only the initial checked state matters here.
        OptionPanel panel = panel(new ArrayList<String>());
        for (int i = 0; i < panel.getChildCount(); i++) {
            assertFalse(((OptionItem) panel.getChildAt(i)).isChecked());
        }
    }

    @Test
    public void aNewPickInAnEditableSingleChoicePanelReplacesTheOldOne() {
        List<String> answers = new ArrayList<String>();
        OptionPanel panel = panel(answers);
        panel.getChildAt(0).performClick();
        panel.getChildAt(2).performClick();

        assertFalse(((OptionItem) panel.getChildAt(0)).isChecked());
        assertTrue(((OptionItem) panel.getChildAt(2)).isChecked());
        // Each pick is reported as the whole answer, holding only one index: [0], then [2].
        assertEquals("[[0], [2]]", answers.toString());
    }

    /** An editable single-choice panel of three options, whose answers go to the list. */
    private static OptionPanel panel(final List<String> answers) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptionPanel panel = OptionPanel.newInstance(activity);
        activity.setContentView(panel);
        panel.render(new String[] {"北京", "上海", "广州"}, true);
        // The anonymous delegate attaches itself by calling its own delegate(panel).
        new OptionPanel.OptionPanelDelegate() {
            @Override
            public void onAnswerChange(int[] answer) {
                answers.add(Arrays.toString(answer));
            }
        }.delegate(panel);
        return panel;
    }
}
