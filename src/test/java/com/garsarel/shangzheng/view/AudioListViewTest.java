/*
 * Checks, under Robolectric, that AudioListView lays a list of answers out as a title TextView
 * followed by rows of at most three AudioViews. It also checks that setting the same list twice
 * leaves one layout rather than two, that each AudioView shows its duration and date, and that a
 * tap reports that view's path to the click listener.
 */
package com.garsarel.shangzheng.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.bean.Answer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioListViewTest {

    /**
     * Builds an answer whose audio path and last constructor argument both come from the duration,
     * so the path a tap reports shows which answer was hit.
     */
    private static Answer answer(int duration) {
        return new Answer("1", "2", null, "audio/" + duration + ".amr", null, "2017-05-01T10:20:30", 0, duration);
    }

    @Test
    public void answersComeInRowsOfThreeUnderTheTitleAndReportTheOneTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioListView list = new AudioListView(activity);
        final List<String> tapped = new ArrayList<String>();
        list.setOnAudioClickListener(new AudioListView.OnAudioClickListener() {
            @Override
            public void OnAudioClick(AudioView audioView) {
                tapped.add(audioView.getPath());
            }
        });
        ArrayList<Answer> answers = new ArrayList<Answer>();
        for (int i = 1; i <= 7; i++) {
            answers.add(answer(60 + i));
        }
        list.setAudioList(answers);
        // The second call must replace the rows, not add to them: four children are asserted
        // below, where appending would give more.
        list.setAudioList(answers);

        // Seven answers in rows of three give rows of 3, 3 and 1 under the title, so there are
        // four children.
        assertEquals(4, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof TextView);
        assertEquals(3, ((ViewGroup) list.getChildAt(1)).getChildCount());
        assertEquals(3, ((ViewGroup) list.getChildAt(2)).getChildCount());
        assertEquals(1, ((ViewGroup) list.getChildAt(3)).getChildCount());

        AudioView last = (AudioView) ((ViewGroup) list.getChildAt(3)).getChildAt(0);
        // The seventh answer has duration 67, shown as 01'07" (one minute, seven seconds), and its
        // timestamp 2017-05-01T10:20:30 is shown as 17-05-01.
        assertEquals("01'07\"", ((TextView) last.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("17-05-01", ((TextView) last.findViewById(R.id.tv_daty)).getText().toString());
        last.performClick();
        assertEquals("[audio/67.amr]", tapped.toString());
    }
}
