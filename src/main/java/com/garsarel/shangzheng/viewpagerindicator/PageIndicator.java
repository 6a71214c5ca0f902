package com.garsarel.shangzheng.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定ViewPager
     */
    void setViewPager(ViewPager pager);

    /**
     * 绑定ViewPager
     *
     * @param initialPosition 默认初始Item位置
     */
    void setViewPager(ViewPager pager, int initialPosition);

    /**
     * 设置当前Item
     */
    void setCurrentItem(int item);

    /**
     * 绑定监听器
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 通知更改数据
     */
    void notifyDataSetChanged();
}
