/*
 * Two-tab screen in which a ViewPager holds two pager objects, the unfinished list at index 0 and
 * the finished list at index 1, and a two-button RadioGroup mirrors it. Each side drives the
 * other: checking a button moves the pager, and a page change checks the matching button and loads
 * that page's data. The index of the page in view is kept so that onResume can reload it.
 */
package com.garsarel.shangzheng;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garsarel.shangzheng.fragment.BasePager;
import com.garsarel.shangzheng.fragment.InterviewHomeworkOverListPager;
import com.garsarel.shangzheng.fragment.InterviewHomeworkStartListPager;

import java.util.ArrayList;

/**
 * 面试-我的作业: the unfinished and the finished homework in two tabs
 */
public class InterviewHomeworkListActivity extends BaseActivity {

	/**
	 * The order here sets the page index: 0 is the start (unfinished) pager and 1 is the over
	 * (finished) one, and the radio ids map to these indexes.
	 */
	private ArrayList<BasePager> mPagerList = new ArrayList<BasePager>();
	private RadioButton rbLeft;
	private RadioButton rbRight;
	private RadioGroup mRadioGroup;
	private ViewPager homeworkViewPager;
	/**
	 * Index of the page now shown; it starts at 0 to match setCurrentItem(0).
	 */
	private int mPosition;
	/**
	 * Set once both pagers exist, so onResume never reads an empty or half-filled list.
	 */
	private boolean isInitData;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_homework_list);
		initView();
	}

	private void initView() {

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		rbLeft = (RadioButton) findViewById(R.id.rb_left);
		rbLeft.setText("未完成");

		rbRight = (RadioButton) findViewById(R.id.rb_right);
		rbRight.setText("已完成");

		// This listener only fires on later checks, after homeworkViewPager has been assigned
		// below.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_left:
					homeworkViewPager.setCurrentItem(0);
					break;
				case R.id.rb_right:
					homeworkViewPager.setCurrentItem(1);
					break;

				default:
					break;
				}
			}
		});
		homeworkViewPager = (ViewPager) findViewById(R.id.homework_view_pager);
		homeworkViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPosition = position;
				// Checking a button calls the radio listener, which asks for the page already
				// shown, so the two listeners do not call each other in a loop.
				rbLeft.setChecked(position == 0);
				rbRight.setChecked(position == 1);
				// A page loads its data when it is selected, not when it is built.
				mPagerList.get(position).initData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		setViewPagerData();
	}

	private void setViewPagerData() {
		InterviewHomeworkStartListPager startListPager = new InterviewHomeworkStartListPager(this);
		mPagerList.add(startListPager);
		InterviewHomeworkOverListPager overListPager = new InterviewHomeworkOverListPager(this);
		mPagerList.add(overListPager);
		ContentAdapter mAdapter = new ContentAdapter();
		homeworkViewPager.setAdapter(mAdapter);
		homeworkViewPager.setCurrentItem(0);
		// setCurrentItem(0) on a freshly adapted pager does not fire onPageSelected, because 0 is
		// already the current item, so the first page is loaded here by hand.
		mPagerList.get(0).initData();
		isInitData = true;
	}

	public void showProgressDialog() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
	}

	@Override
	public void closeProgressDialog() {
		super.closeProgressDialog();
	}

	@Override
	public void showToast(String text) {
		super.showToast(text);
	}

	/**
	 * Hands out each pager's own root view. The view itself is the key that isViewFromObject
	 * compares, and destroyItem detaches it so that a later instantiateItem can add it again.
	 */
	class ContentAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPagerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager pager = mPagerList.get(position);
			View rootView = pager.mRootView;
			container.addView(rootView);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the shared reload flags on leaving, so a request raised while these lists were
		// open does not carry into the next visit.
		mApplication.setReloadAwaitList(false);
		mApplication.setReloadOverList(false);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloads the page in view, so coming back from another screen shows fresh data.
		if (isInitData && mPagerList.size() > 0) {
			mPagerList.get(mPosition).initData();
		}
		super.onResume();
	}
}
