/*
 * Runs the home screen, which has a sliding left menu and a two-page pager: the practice page is
 * at index 0 and the interview page at index 1. onCreate builds the pager, adds the menu fragment
 * by tag, sets up the sliding menu, and requests the category list and the message status.
 * Message-status replies reload the menu and show or hide reminder badges on the menu and on both
 * pages. Category replies are stored app-wide as an id-to-name map. Network errors show a toast,
 * and a session error logs the user out and opens the login screen.
 */
package com.garsarel.shangzheng;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.garsarel.shangzheng.bean.InterviewCategoryList;
import com.garsarel.shangzheng.bean.MessageMore;
import com.garsarel.shangzheng.fragment.BaseFragment;
import com.garsarel.shangzheng.fragment.InterviewFragment;
import com.garsarel.shangzheng.fragment.MenuFragment;
import com.garsarel.shangzheng.fragment.PracticeFragment;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.slidingmenu.SlidingFragmentActivity;
import com.garsarel.shangzheng.slidingmenu.SlidingMenu;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.view.CustomViewPager;
import com.garsarel.shangzheng.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends SlidingFragmentActivity {
	private static final String FRAG_MENU_LEFT = "frag_menu_left";
	private SlidingMenu slidingMenu;
	private View view;
	private CustomViewPager mViewPager;
	private ProgressDialog mProgressDialog;
	private Toast mToast;
	private ArrayList<BaseFragment> mFragments;
	private Network mNetwork = new Network();
	/**
	 * Index of the page shown. It starts at 1, so the interview page opens first, and switchPager
	 * compares against it to decide whether to start that page.
	 */
	private int item = 1;
	private InterviewFragment interviewFragment;
	private PracticeFragment practiceFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A RuntimeException anywhere in setup relaunches the app's launch activity with CLEAR_TOP
		// and finishes this one, instead of leaving a half-built screen.
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before content is added, so this has to precede
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_home);
			// This overlay is shown while the menu is open and hidden when it closes.
			view = findViewById(R.id.view);
			setBehindContentView(R.layout.left);

			// initView must run first: it sets practiceFragment and interviewFragment, and the
			// message-status reply requested in initFragment calls methods on both.
			initView();
			initFragment();
		} catch (RuntimeException e) {
			e.printStackTrace();
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initSlidingMenu() {
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);// 设置菜单的位置在左侧
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置触摸屏幕的模式
		// The content keeps width minus 294dp visible, but never less than a sixth of the screen.
		// For example, if dip2px(294) gave 600 on a 720-pixel screen, 120 is not more than 120, so
		// the offset is 120.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int dip = DensityUtil.dip2px(294);
		if (width - dip > width / 6) {
			slidingMenu.setBehindOffset(width - dip);
		} else {
			slidingMenu.setBehindOffset(width / 6);
		}
		// Opening shows the overlay, refreshes the message status and reloads the menu data.
		// Closing hides the overlay and refreshes the status again.
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				view.setVisibility(View.VISIBLE);
				getMessageMore();
				getLeftMenuFragment().initData();
			}
		});
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				view.setVisibility(View.GONE);
				getMessageMore();
			}
		});
	}

	private void initCategory() {
		mNetwork.getInterviewCategoryList(new CategoryresponseListener(),
				new errorListener());
	}

	public int getItem() {
		return item;
	}

	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// getLeftMenuFragment finds this fragment by this tag. The commit is asynchronous, so the
		// lookup succeeds only after the transaction has run.
		ft.replace(R.id.fl, new MenuFragment(this), FRAG_MENU_LEFT);
		ft.commit();
		initSlidingMenu();
		initCategory();
		getMessageMore();// 每次进入应用检查消息
	}

	private MenuFragment getLeftMenuFragment() {
		MenuFragment fragment = (MenuFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_MENU_LEFT);
		return fragment;
	}

	private void initView() {
		mViewPager = (CustomViewPager) findViewById(R.id.mViewPager);
		mFragments = initFragments();
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// switchPager(1) skips its start branch while item is already 1, so the interview page is
		// started here explicitly.
		switchPager(item);
		interviewFragment.start();
	}

	private ArrayList<BaseFragment> initFragments() {
		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		practiceFragment = new PracticeFragment(this);
		fragments.add(practiceFragment);
		interviewFragment = new InterviewFragment(this);
		fragments.add(interviewFragment);
		// A home that the system recreates has its pages back already, and the pager shows those.
		if (getSupportFragmentManager().getFragments() != null) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				// Assigning the fields as well makes later start, stop and badge calls reach the
				// instances the pager actually shows.
				if (fragment instanceof PracticeFragment) fragments.set(0, practiceFragment = (PracticeFragment) fragment);
				if (fragment instanceof InterviewFragment) fragments.set(1, interviewFragment = (InterviewFragment) fragment);
			}
		}
		return fragments;
	}

	/**
	 * Serves pages straight from mFragments by position, and gives the pager indicator each page's
	 * icon and title.
	 */
	class FragmentAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return mFragments.get(i);
		}

		@Override
		public int getIconResId(int index) {
			return mFragments.get(index).getIconId();
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragments.get(position).getTitle();
		}
	}

	/**
	 * The interview page is started only when moving to index 1 from another page, and stopped
	 * when moving to 0. From item 0, switchPager(1) starts it, but a second switchPager(1) does
	 * nothing. The jump happens without animation.
	 */
	public void switchPager(int item) {
		if (item == 1 && this.item != 1) {
			interviewFragment.start();
		} else if (item == 0) {
			interviewFragment.stop();
		}
		this.item = item;
		mViewPager.setCurrentItem(item, false);
	}

	/**
	 * Full-screen touch lets a swipe anywhere open the menu. With NONE only switchMenu can open
	 * it.
	 */
	public void isTouchModeMenu(boolean isTouch) {
		slidingMenu.setTouchModeAbove(isTouch ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
	}

	public void switchMenu() {
		slidingMenu.toggle();
	}

	// 获取消息状态
	private void getMessageMore() {
		mNetwork.getMessageMore(new responseListener(), new errorListener());
	}

	class responseListener implements
			Network.responseMessageMoreReportListener {
		@Override
		public void onResponse(MessageMore data) {
			try {
				// A RuntimeException while reloading the menu relaunches the app and returns
				// before any badge is touched.
				getLeftMenuFragment().initData();
			} catch (RuntimeException e) {
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				return;
			}
			// has_more decides, in one place, whether the badges on the menu and on both pages are
			// shown or hidden.
			if (data.has_more) {
				getLeftMenuFragment().messageRemindingVisible();
				practiceFragment.messageRemindingVisible();
				interviewFragment.messageRemindingVisible();
			} else {
				getLeftMenuFragment().messageRemindingGone();
				practiceFragment.messageRemindingGone();
				interviewFragment.messageRemindingGone();
			}
		}
	}

	// 错误返回
	class errorListener implements Network.responseErrorListener {
		@Override
		public void onResponseError(int errorCode, String errorMessage) {
			// Closes any progress dialog first, so a failed request never leaves the screen
			// blocked.
			closeProgressDialog();
			// A code missing from the map yields null, and showToast returns without showing
			// anything for null or empty text.
			showToast(NetworkUtils.ERROR_INFO_MAP.get(errorCode));
			if (errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR) {
				MyApplication.getInstance().getSpUtil().setLoginStatus(false);
				Intent intent = new Intent(HomeActivity.this,
						LoginActivity.class);
				// NEW_TASK with CLEAR_TASK clears the existing task, which removes this activity
				// along with it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
	}

	private class CategoryresponseListener implements
			Network.responseInterviewCategoryListReportListener {

		@Override
		public void onResponse(InterviewCategoryList data) {
			closeProgressDialog();
			// Each category is stored under its id, so a duplicate id keeps the last name. A null
			// list leaves the stored map unchanged.
			ArrayList<InterviewCategoryList.Category> mCategorys = data.categories;
			if (mCategorys != null) {
				Map<Integer, String> categorys = new HashMap<Integer, String>();
				for (InterviewCategoryList.Category category : mCategorys) {
					categorys.put(category.id, category.name);
				}
				MyApplication.getInstance().setCategory(categorys);
			}

		}
	}

	private void showToast(final String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Posted to the UI thread so callers on any thread can use it. A single Toast is reused,
		// so a new message replaces the old text rather than stacking.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast
							.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
				} else {
					mToast.setText(text);
				}
				mToast.show();
			}
		});
	}

	/**
	 * The dialog is built once and cannot be cancelled by the user. Later calls only swap its
	 * message, and it is shown only when not already showing.
	 */
	public void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		// The message status is refreshed on every return to this screen.
		getMessageMore();// 每次进入应用检查消息
		super.onResume();
	}
}
