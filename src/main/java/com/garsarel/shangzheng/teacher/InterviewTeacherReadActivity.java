/*
 * Two-tab screen that keeps a RadioGroup and a ViewPager in step over the awaiting and finished
 * interview pagers. The adapter displays each pager's root view, and selecting a page asks that
 * pager to load its data. The first page is loaded during setup, and the current page is loaded
 * again on every resume. On destroy, the application's reload flags for both lists are cleared.
 */
package com.garsarel.shangzheng.teacher;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garsarel.shangzheng.BaseActivity;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.fragment.BasePager;

import java.util.ArrayList;

public class InterviewTeacherReadActivity extends BaseActivity{

	/**
	 * Index 0 holds the awaiting pager and index 1 the finished pager. This order must match the
	 * rb_left/rb_right mapping to pages 0 and 1.
	 */
	private ArrayList<BasePager> mPagerList = new ArrayList<BasePager>();
	private RadioButton rbLeft;
	private RadioButton rbRight;
	private RadioGroup mRadioGroup;
	private ViewPager readViewPager;
	/**
	 * The last selected page; onResume refreshes this page.
	 */
	private int mPosition;
	/**
	 * Stays false until setViewPagerData has filled mPagerList, so onResume never indexes an empty
	 * list.
	 */
	private boolean isInitData;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_read);
		initView();
	}
	
	private void initView() {
		
		mRadioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		
		rbLeft = (RadioButton)findViewById(R.id.rb_left);
		rbLeft.setText("未批改");
		
		rbRight = (RadioButton)findViewById(R.id.rb_right);
		rbRight.setText("已批改");
		
		// readViewPager is read only when a check event fires, not when this listener is created,
		// so assigning it below is early enough.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_left:
					readViewPager.setCurrentItem(0);
					break;
				case R.id.rb_right:
					readViewPager.setCurrentItem(1);
					break;

				default:
					break;
				}
			}
		});
		readViewPager = (ViewPager)findViewById(R.id.read_view_pager);
		readViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mPosition = position;
				// Checking a button also fires the group listener above, which asks for the page
				// that is already current.
				rbLeft.setChecked(position == 0);
				rbRight.setChecked(position == 1);
				// Every selection calls initData; each pager decides for itself whether to fetch
				// again.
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
		InterviewTeacherReadAwaitPager auditionReadAwaitPager = new InterviewTeacherReadAwaitPager(this);
		mPagerList.add(auditionReadAwaitPager);
		InterviewTeacherReadOverPager auditionReadOverPager = new InterviewTeacherReadOverPager(this);
		mPagerList.add(auditionReadOverPager);
		ContentAdapter mAdapter = new ContentAdapter();
		readViewPager.setAdapter(mAdapter);
		// The first page's data is loaded explicitly here rather than through the page listener,
		// and only then is isInitData set.
		readViewPager.setCurrentItem(0);
		mPagerList.get(0).initData();
		isInitData = true;
	}
	
	public void showProgressDialog() {
		// The pagers call this before each request to show the default loading text.
		showProgressDialog(getResources().getString(R.string.progress_loading));
	}
	
	@Override
	public void closeProgressDialog() {
		super.closeProgressDialog();
	}
	
	class ContentAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mPagerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the pager's root view itself, so identity comparison is enough.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager pager = mPagerList.get(position);
			// The same root view instance is reused every time; destroyItem removes it from the
			// container so it can be added again later.
			View rootView = pager.mRootView;
			container.addView(rootView);
			return rootView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
	}
	@Override
	protected void onDestroy() {
		mApplication.setReloadAwaitList(false);
		mApplication.setReloadOverList(false);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Runs each time the screen returns, for example from the details screen, and refreshes
		// whichever page is visible.
		if (isInitData && mPagerList.size() > 0) {
			mPagerList.get(mPosition).initData();
		}
		super.onResume();
	}
}
