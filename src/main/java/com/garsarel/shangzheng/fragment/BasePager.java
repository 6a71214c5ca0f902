/*
 * Pager base: a root view, an overridable empty initData, and one Network shared statically by all
 * instances.
 */
package com.garsarel.shangzheng.fragment;

import android.view.View;

import com.garsarel.shangzheng.network.Network;

public class BasePager {

	public static Network mNetWork = new Network();
	public View mRootView;

	public void initData() {
	}

}
