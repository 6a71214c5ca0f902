/*
 * Checks XListView with a three-item adapter. A header and footer wrap the items, so the items sit
 * one position past their adapter index and the count is five. Pull-down refresh fires only while
 * refresh is enabled, with the header held at 60 until stopRefresh closes it. The footer asks for
 * more once per load until stopLoadMore, and not at all once loading is switched off.
 */
package com.garsarel.shangzheng.xlistview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private XListView list;
    private List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity, null);
        // Each test starts with refresh off and load on, and changes these itself.
        list.setPullRefreshEnable(false);
        list.setPullLoadEnable(true);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void itemsSitOneBelowTheirIndexAndHeaderAndFooterAreNoItems() {
        // The header at position 0 moves a to 1 and c to 3; header and footer report disabled, so
        // they cannot be picked as items.
        assertEquals("a", list.getItemAtPosition(1));
        assertEquals("c", list.getItemAtPosition(3));
        assertEquals(5, list.getCount());
        assertFalse(list.getAdapter().isEnabled(0));
        assertTrue(list.getAdapter().isEnabled(1));
        assertFalse(list.getAdapter().isEnabled(4));
    }

    @Test
    public void footerAsksForMoreOnceUntilStoppedAndNotWhenLoadIsOff() {
        // a drag that comes to rest with the footer in sight
        pullDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The drag itself asks for more once, making one of the three more entries asserted below;
        // stopLoadMore ends that load so the clicks start from idle.
        list.stopLoadMore();

        View footer = list.findViewById(R.id.xlistview_footer_content);
        // The second click comes while the first load is still running and is ignored.
        footer.performClick();
        footer.performClick();
        list.stopLoadMore();
        // After stopLoadMore the footer asks again.
        footer.performClick();
        list.stopLoadMore();

        list.setPullLoadEnable(false);
        assertEquals(View.GONE, footer.getVisibility());
        // With load off the footer is GONE and a click asks for nothing, so there are three calls
        // in all: the drag, the first click and the click after the stop.
        footer.performClick();

        assertEquals("[more, more, more]", calls.toString());
    }

    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Moves from y 20 down to 400 in 20-pixel steps, 380 pixels in all.
        for (int y = 40; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void pullingDownRefreshesOnlyWhenRefreshIsOn() {
        list.setPullLoadEnable(false);
        // With both refresh and load off, a pull-down calls neither listener method.
        pullDown();
        assertTrue(calls.isEmpty());

        list.setPullRefreshEnable(true);
        pullDown();
        assertEquals("[refresh]", calls.toString());
        View header = list.findViewById(R.id.xlistview_header_content);
        // While refreshing, the header holds at height 60.
        assertEquals(60, header.getLayoutParams().height);
        list.stopRefresh();
        // stopRefresh collapses the header to height 0.
        assertEquals(0, header.getLayoutParams().height);
    }
}
