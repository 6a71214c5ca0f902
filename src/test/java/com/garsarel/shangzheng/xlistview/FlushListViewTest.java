/*
 * Checks FlushListView's load-more footer. An upward pull calls OnLoadMoreListener and shows the
 * footer's loading view only when the footer is brought fully into sight, and stopLoadMore hides
 * the loading view again. A pull ended by a cancel leaves the footer hidden, so the next pull
 * starts from nothing. It also checks that a list inflated from a layout has a divider.
 */
package com.garsarel.shangzheng.xlistview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.R;

@RunWith(RobolectricTestRunner.class)
public class FlushListViewTest {

    private int loads;

    /**
     * Ends the pull with the finger lifting.
     */
    private void pullUp(FlushListView list, int by) {
        pullUp(list, by, MotionEvent.ACTION_UP);
    }

    /** A pull that ends as given: the finger lifts, or a parent takes the gesture (a cancel). */
    private void pullUp(FlushListView list, int by, int end) {
        // A down at y 300, then ten moves 20 ms apart that each add a tenth of the distance (3, 6,
        // … 30 for by = 30), then the end event at 300 minus by. The looper is idled so posted
        // work runs before the assertions.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 300 - by * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, end, 100, 300 - by, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullingTheFooterFullyIntoSightLoadsMore() {
        FlushListView list = shown();
        View loading = list.findViewById(R.id.tv);

        // A 30-pixel pull does not load, and the loading view stays INVISIBLE.
        pullUp(list, 30);
        assertEquals(0, loads);
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // An 80-pixel pull loads once and shows the loading view.
        pullUp(list, 80);
        assertEquals(1, loads);
        assertEquals(View.VISIBLE, loading.getVisibility());

        list.stopLoadMore();
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }

    @Test
    public void aPullThatAParentTakesLeavesTheFooterHidden() {
        FlushListView list = shown();
        // The cancel must reset the footer: if the 30 pixels carried over, the 50 below would
        // total 80, the amount that loads in the first test.
        pullUp(list, 30, MotionEvent.ACTION_CANCEL);
        // the next pull starts from the hidden footer: 50 does not bring it fully into sight
        pullUp(list, 50);
        assertEquals(0, loads);
    }

    @Test
    public void aListFromALayoutHasTheThemesDividers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = LayoutInflater.from(activity).inflate(R.layout.activity_interview_history, null);
        // The list is inflated from a layout with a null parent rather than constructed, and it
        // must still have a divider.
        assertNotNull(((FlushListView) screen.findViewById(R.id.history_list)).getDivider());
    }

    /** A list of two rows, on screen, that counts its loads. */
    private FlushListView shown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlushListView list = new FlushListView(activity);
        // Two short rows, so the footer sits just below them.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b"}));
        list.setOnLoadMoreListener(new FlushListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        // Idles so the first layout is done before any pull.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
