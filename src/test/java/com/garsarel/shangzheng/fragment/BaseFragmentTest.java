/*
 * Places two BaseFragment pages in a ViewPager and checks when lazyLoad runs. The first page loads
 * once as soon as it is shown, with isVisible already true. The second stays unloaded and not
 * visible until the pager turns to it. Turning away clears the first page's flag without loading
 * it again.
 */
package com.garsarel.shangzheng.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Page extends BaseFragment {
        List<Boolean> loads = new ArrayList<Boolean>();

        @Override
        protected void lazyLoad() {
            // Records the flag at the moment of the call, so a load that ran before isVisible was
            // set would show up as false.
            loads.add(isVisible);
        }
    }

    @Test
    public void aPageLoadsWhenItComesIntoSightAndKnowsWhetherItIsInSight() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Page[] pages = {new Page(), new Page()};
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        activity.setContentView(pager);
        // Idling the main looper lets the pager's pending fragment transactions run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[true]", pages[0].loads.toString());
        assertTrue(pages[1].loads.isEmpty());
        assertFalse(pages[1].isVisible);

        // Jumps without smooth scrolling, so the switch is done after the next idle.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[true]", pages[1].loads.toString());
        assertFalse(pages[0].isVisible);
        assertEquals("[true]", pages[0].loads.toString());
    }
}
