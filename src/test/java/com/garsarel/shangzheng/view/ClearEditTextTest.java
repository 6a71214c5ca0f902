/*
 * Checks that ClearEditText shows a right-hand compound drawable only while it holds text. A tap
 * over that drawable must empty the field and hide the drawable again, while a tap near the left
 * edge must leave the text alone.
 */
package com.garsarel.shangzheng.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {

    /**
     * Sends a down and, 50 ms later, an up at the same point halfway down the view, so the view
     * sees a tap with no movement.
     */
    private void tap(ClearEditText edit, float x) {
        long t = SystemClock.uptimeMillis();
        float y = edit.getHeight() / 2f;
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theClearMarkShowsWhileThereIsTextAndATapOnItEmptiesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearEditText edit = new ClearEditText(activity);
        activity.setContentView(edit, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        assertNull(edit.getCompoundDrawables()[2]);

        edit.setText("申论");
        // Runs any work the text change posted to the main looper before the drawable is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(edit.getCompoundDrawables()[2]);

        tap(edit, 20);
        assertEquals("申论", edit.getText().toString());

        // Five pixels left of the right padding, which is the band where the right compound
        // drawable is drawn.
        tap(edit, edit.getWidth() - edit.getPaddingRight() - 5);
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
