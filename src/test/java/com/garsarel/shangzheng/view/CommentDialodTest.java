/*
 * Checks CommentDialod: its XLHRatingBar starts with three stars selected, and submitting with no
 * text does nothing. Entering text marks the submit CheckedTextView as checked and shows how many
 * of the 200 allowed characters remain, and a submit passes the text and the tapped star's rating
 * to the listener. It also checks that content and a rating set before show() appear in the
 * dialog, and that longer text is cut to 200 characters.
 */
package com.garsarel.shangzheng.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentDialodTest {

    private CommentDialod dialog;
    private List<String> submitted = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new CommentDialod(activity);
        dialog.setOnSubmitCommentListener(new CommentDialod.OnSubmitCommentListener() {
            @Override
            public void onSubmitComment(String content, int num) {
                // Joins text and rating with a space, so one list string checks both values.
                submitted.add(content + " " + num);
            }
        });
    }

    private XLHRatingBar stars() {
        return (XLHRatingBar) dialog.findViewById(R.id.comment_num);
    }

    @Test
    public void aTappedStarGivesTheRatingThatIsSubmittedWithTheText() {
        dialog.show();
        assertEquals(3, stars().getChildCount());
        assertEquals(3, stars().getCountSelected());
        // With the content still empty, this submit must not reach the listener, as the next
        // assertion shows.
        dialog.findViewById(R.id.submit_comment).performClick();
        assertTrue(submitted.isEmpty());

        ((EditText) dialog.findViewById(R.id.comment_content)).setText("思路清楚");
        assertTrue(((CheckedTextView) dialog.findViewById(R.id.submit_comment)).isChecked());
        // Four characters entered leave 196 of the 200 allowed.
        assertEquals("196", ((TextView) dialog.findViewById(R.id.content_length)).getText().toString());
        // Tapping the second star (index 1) gives a rating of 2: that star is selected and the
        // third is cleared.
        stars().getChildAt(1).performClick();
        assertTrue(stars().getChildAt(1).isSelected());
        assertFalse(stars().getChildAt(2).isSelected());
        dialog.findViewById(R.id.submit_comment).performClick();

        assertEquals("[思路清楚 2]", submitted.toString());
    }

    @Test
    public void anEarlierCommentIsShownAndTextIsCutAt200() {
        // Content and rating are set before show(), and the assertions expect the shown dialog to
        // carry them.
        dialog.setCommentContent("旧点评");
        dialog.setCommentNum(1);
        dialog.show();
        assertEquals("旧点评", ((EditText) dialog.findViewById(R.id.comment_content)).getText().toString());
        assertEquals(1, stars().getCountSelected());
        assertFalse(stars().getChildAt(1).isSelected());

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 210; i++) {
            text.append('字');
        }
        ((EditText) dialog.findViewById(R.id.comment_content)).setText(text);
        // 210 characters are set, 200 are kept and none remain, so the counter reads 0.
        assertEquals(200, ((EditText) dialog.findViewById(R.id.comment_content)).length());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.content_length)).getText().toString());
    }
}
