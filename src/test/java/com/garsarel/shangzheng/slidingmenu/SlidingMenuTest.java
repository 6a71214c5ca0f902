/*
 * Builds a SlidingFragmentActivity laid out like the home screen: a banner pager above a page
 * pager, with a text view as the menu behind them. The tests check how SlidingMenu moves and how
 * it hands out touches. toggle must slide the content right by the menu's width less the 100-pixel
 * behind offset and back again, firing open then close. A drag on the pages opens the menu unless
 * touch mode is NONE and leaves the page unturned, while a drag on the banner turns the banner
 * instead. Drags are synthetic touch streams sent straight to the menu, and each step idles the
 * looper for a second.
 */
package com.garsarel.shangzheng.slidingmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.view.CustomViewPager;
import com.garsarel.shangzheng.view.SuperViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    /** Like HomeActivity: a page pager under a banner pager, over a menu. */
    public static class MenuActivity extends SlidingFragmentActivity {
        SuperViewPager banner;
        CustomViewPager pages;
        /**
         * The open and close listeners append here, so the tests can check which events fired and
         * in what order.
         */
        List<String> calls = new ArrayList<String>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            banner = new SuperViewPager(this);
            banner.setAdapter(new Pages(3));
            // The banner takes the top 100 pixels, so a drag at y 50 lands on it and a drag at y
            // 300 lands on the pages below.
            content.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
            pages = new CustomViewPager(this);
            pages.setAdapter(new Pages(2));
            // Height 0 with weight 1 gives the page pager all the height the banner leaves.
            content.addView(pages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(content);
            TextView menu = new TextView(this);
            menu.setId(android.R.id.text1);
            setBehindContentView(menu);

            SlidingMenu slidingMenu = getSlidingMenu();
            slidingMenu.setMode(SlidingMenu.LEFT);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            // With a 100-pixel offset the open menu is the width minus 100 wide, and 100 pixels of
            // content stay in sight at the right edge.
            slidingMenu.setBehindOffset(100);
            slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
                @Override
                public void onOpen() {
                    calls.add("open");
                }
            });
            slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
                @Override
                public void onClose() {
                    calls.add("close");
                }
            });
        }
    }

    static class Pages extends PagerAdapter {
        private final int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            // clickable, as the screens' pages are
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private MenuActivity activity;
    private View content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The pages' parent is the content LinearLayout, and its translationX shows how far the
        // content has slid.
        content = (View) activity.pages.getParent();
        idle();
    }

    private void idle() {
        // Advances the paused main looper by one second, long enough here for the scroll
        // animations to settle before any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sends a down, then ten evenly spaced moves 20 ms apart, then an up at 220 ms, all at height
     * y; from 20 to 260 each move advances 24 pixels.
     */
    private void drag(float fromX, float toX, float y) {
        SlidingMenu menu = activity.getSlidingMenu();
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    @Test
    public void toggleSlidesTheContentBesideTheMenuAndBack() {
        View menu = activity.findViewById(android.R.id.text1);
        int width = activity.getSlidingMenu().getWidth();
        // Must exceed the 100-pixel offset, or the open menu width checked below would be zero or
        // negative.
        assertTrue(width > 100);
        assertEquals(View.INVISIBLE, menu.getVisibility());

        activity.toggle();
        idle();
        assertEquals(width - 100, (int) content.getTranslationX());
        assertEquals(width - 100, menu.getWidth());
        assertEquals(View.VISIBLE, menu.getVisibility());

        activity.toggle();
        idle();
        assertEquals(0, (int) content.getTranslationX());
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals("[open, close]", activity.calls.toString());
    }

    @Test
    public void aDragOnThePagesOpensTheMenuWithoutTurningThePageButNotInTouchModeNone() {
        activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // In TOUCHMODE_NONE this drag over the content must not open the menu.
        drag(20, 260, 300);
        assertTrue(activity.calls.isEmpty());

        activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        drag(20, 260, 300);
        assertEquals("[open]", activity.calls.toString());
        // The page pager stays on page 0 because the menu took the drag.
        assertEquals(0, activity.pages.getCurrentItem());

        // a tap on the content left in sight closes it
        drag(300, 300, 300);
        assertEquals("[open, close]", activity.calls.toString());
        assertEquals(0, (int) content.getTranslationX());
    }

    @Test
    public void aDragOnTheBannerTurnsTheBannerAndLeavesTheMenuShut() {
        // Starts on page 1 so that a rightward drag can turn the banner back to page 0, which the
        // last assertion checks.
        activity.banner.setCurrentItem(1, false);
        drag(20, 260, 50);

        assertTrue(activity.calls.isEmpty());
        assertEquals(0, activity.banner.getCurrentItem());
    }
}
