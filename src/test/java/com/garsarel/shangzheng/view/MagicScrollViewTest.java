/*
 * Checks that MagicScrollView calls startMagic on an added IMagicView once a scroll brings that
 * view wholly into sight. A small move since the last check does not trigger a new check, so the
 * start can be held back until a larger scroll.
 */
package com.garsarel.shangzheng.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicScrollViewTest {

    /**
     * Counts startMagic calls and asks for magic only until the first one, so a repeated start
     * would show as a count above 1.
     */
    static class Counter extends View implements IMagicView {
        int starts;

        Counter(Context context) {
            super(context);
        }

        @Override
        public void startMagic() {
            starts++;
        }

        @Override
        public boolean needMagic() {
            return starts == 0;
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public int showMagicEarly() {
            return 0;
        }
    }

    @Test
    public void aMagicStartsWhenAScrollOfFivePixelsOrMoreBringsItFullyIntoSight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagicScrollView scroll = new MagicScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // A 2000-pixel spacer puts the 50-pixel counter at 2000 to 2050, so its bottom edge is
        // 2050 and the screen must reach there to show it whole.
        column.addView(new View(activity), new LinearLayout.LayoutParams(100, 2000));
        Counter counter = new Counter(activity);
        column.addView(counter, new LinearLayout.LayoutParams(100, 50));
        scroll.addView(column);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.addMagic(counter);

        scroll.notifyScrollChanged();
        // Stops 3 pixels short of the counter's bottom edge, so the counter is not yet wholly in
        // sight.
        scroll.scrollTo(0, 2050 - scroll.getHeight() - 3);
        assertEquals(0, counter.starts);

        // less than SCROLL_DIFF from the last check: no new check
        scroll.scrollTo(0, 2050 - scroll.getHeight());
        assertEquals(0, counter.starts);

        // Going back to 0 and then to the bottom makes moves far larger than the threshold, so the
        // bottom position is checked and the now wholly visible counter starts exactly once.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 2050 - scroll.getHeight());
        assertEquals(1, counter.starts);
    }
}
