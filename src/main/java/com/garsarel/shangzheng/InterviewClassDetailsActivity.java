/*
 * Shows a course's details: the header image is loaded with Picasso from the URL in the "img"
 * intent extra, and three tab pages (course details, catalog, teacher) sit in a ViewPager. Swiping
 * the pager checks the matching radio button, and checking a button moves the pager, so the two
 * stay in step in both directions.
 */
package com.garsarel.shangzheng;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.squareup.picasso.Picasso;
import com.garsarel.shangzheng.fragment.BasePager;
import com.garsarel.shangzheng.fragment.InterviewCourseCatalogPager;
import com.garsarel.shangzheng.fragment.InterviewCourseDetailsPager;
import com.garsarel.shangzheng.fragment.InterviewTeacherDetailsPager;

import java.util.ArrayList;

public class InterviewClassDetailsActivity extends BaseActivity {
	private ImageView img;
	private ViewPager tabPager;
	private RadioGroup detailsTab;
	private RadioButton courseDetails, courseCatalog, teacherDetails;
	/**
	 * Insertion order fixes the indices 0, 1 and 2 that both listeners rely on.
	 */
	private ArrayList<BasePager> mContentList = new ArrayList<BasePager>();
	private String path;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_class_details);
		path = getIntent().getStringExtra("img");
		initView();
		initData();
	}

	private void initView() {
		img = (ImageView) findViewById(R.id.img);
		tabPager = (ViewPager) findViewById(R.id.view_pager);
		detailsTab = (RadioGroup) findViewById(R.id.details_tab);

		courseDetails = (RadioButton) findViewById(R.id.course_details);
		courseCatalog = (RadioButton) findViewById(R.id.course_catalog);
		teacherDetails = (RadioButton) findViewById(R.id.teacher_details);

	}

	private void initData() {
		Picasso.with(mContext).load(path).into(img);
		mContentList.add(new InterviewCourseDetailsPager(this));
		mContentList.add(new InterviewCourseCatalogPager(this));
		mContentList.add(new InterviewTeacherDetailsPager(this));
		tabPager.setAdapter(new DetailsAdapter());

		tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				courseDetails.setChecked(index == 0);
				courseCatalog.setChecked(index == 1);
				teacherDetails.setChecked(index == 2);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		detailsTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				switch (id) {
				case R.id.course_details:
					tabPager.setCurrentItem(0);
					break;
				case R.id.course_catalog:
					tabPager.setCurrentItem(1);
					break;
				case R.id.teacher_details:
					tabPager.setCurrentItem(2);
					break;
				}
			}
		});
	}

	class DetailsAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Adds the prebuilt page's root view and returns it as the key that isViewFromObject
		 * compares and destroyItem removes.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager pager = mContentList.get(position);
			container.addView(pager.mRootView);
			return pager.mRootView;
		}

	}

}
