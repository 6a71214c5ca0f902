/*
 * Checks that OptionItem, rendered as a single-choice option at index 2, shows the letter C on its
 * button and the option text without its HTML font tag. Each tap on the text must toggle the
 * checked state and report the index and the new state to the listener.
 */
package com.garsarel.shangzheng.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionItemTest {

    @Test
    public void aTapOnTheOptionTextTogglesTheLetteredButtonAndReportsTheIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptionItem item = new OptionItem(activity);
        activity.setContentView(item);
        // Index 2 gives the letter C when counting from A at 0, as asserted below.
        item.render(OptionItem.OptionType.SINGLE, "<font color='#0099ff'>北京</font>", 2, true, false, false);
        final List<String> changes = new ArrayList<String>();
        item.setOnCheckStateChangeListener(new OptionItem.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChange(int index, boolean isChecked) {
                changes.add(index + " " + isChecked);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("C", ((TextView) item.findViewById(R.id.option_button)).getText().toString());
        View text = item.findViewById(R.id.option_option);
        assertEquals("北京", ((TextView) text).getText().toString());
        // Five pixels inside the text view's top-left corner, in the item's coordinates, since the
        // events are sent to the item rather than to the text view.
        float x = text.getLeft() + 5;
        float y = text.getTop() + 5;
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Idles after each tap so that anything the click posted runs before the next tap.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The two taps check and then uncheck the option, and both are reported with index 2.
        assertEquals("[2 true, 2 false]", changes.toString());
        assertFalse(item.isChecked());
    }
}
