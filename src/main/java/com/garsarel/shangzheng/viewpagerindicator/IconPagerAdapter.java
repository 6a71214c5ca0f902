package com.garsarel.shangzheng.viewpagerindicator;

/**
 * From PagerAdapter to supply information about the title and icon to display
 * for pages.
 *
 * @see PagerAdapter
 */
public interface IconPagerAdapter {
    /**
     * 获取图标资源
     */
    int getIconResId(int index);

    /**
     * 页面数量
     */
    // From PagerAdapter
    int getCount();
}
