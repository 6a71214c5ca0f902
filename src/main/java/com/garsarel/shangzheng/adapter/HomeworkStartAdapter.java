/*
 * Shows ongoing homework entries with a title, a deadline, a percent progress and a remaining-time
 * message. The message's colour depends on the day count that TimeUtils.getHowDay reads from it.
 * The three colour spans are built once in the constructor from colour resources and reused for
 * every row. Rows are recycled through a ViewHolder in the view tag, and setHomeWorkList replaces
 * the list reference that the other methods read.
 */
package com.garsarel.shangzheng.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.bean.HomeWorkList;
import com.garsarel.shangzheng.utils.TimeUtils;

import java.util.ArrayList;

public class HomeworkStartAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<HomeWorkList.ExamHomework> mHomeWorkList;
	/**
	 * Each span is created once per adapter, and getView attaches one of them to a new
	 * SpannableStringBuilder on each bind.
	 */
	private ForegroundColorSpan redSpan;
	private ForegroundColorSpan orangeSpan;
	private ForegroundColorSpan greenSpan;

	public HomeworkStartAdapter(Activity activity, ArrayList<HomeWorkList.ExamHomework> homeWorkList) {
		this.mActivity = activity;
		this.mHomeWorkList = homeWorkList;

		// 创建一个 ForegroundColorSpan 对象并设置它的属性
		redSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.homework_delta_message_red));
		orangeSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.homework_delta_message_orange));
		greenSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.homework_delta_message_green));
	}

	/**
	 * This does not notify observers, so call notifyDataSetChanged afterwards for the list to
	 * refresh.
	 */
	public void setHomeWorkList(ArrayList<HomeWorkList.ExamHomework> homeWorkList) {
		this.mHomeWorkList = homeWorkList;
	}

	@Override
	public int getCount() {
		return mHomeWorkList.size();
	}

	@Override
	public HomeWorkList.ExamHomework getItem(int position) {
		return mHomeWorkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(mActivity, R.layout.item_homework_start_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
			holder.progress = (TextView) convertView.findViewById(R.id.progress);
			holder.surplusTime = (TextView) convertView.findViewById(R.id.surplus_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeWorkList.ExamHomework info = getItem(position);
		holder.title.setText(info.name);
		holder.endTime.setText("截止时间：" + info.end_date);
		// The progress value is printed as given, followed by a percent sign, so 40 reads as 40%.
		holder.progress.setText("进度：" + info.progress + "%");
		String time = info.delta_message;
		SpannableStringBuilder builder = new SpannableStringBuilder(time);
		// A result of 6 or more days is green, 3 to 5 is orange, and anything below 3 is red. A
		// result of 4 fails the first test and matches the second. For results under 6, getHowDay
		// is evaluated twice on the same string.
		if (TimeUtils.getHowDay(time) >= 6) {
			// 设置字体颜色
			builder.setSpan(greenSpan, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (TimeUtils.getHowDay(time) >= 3) {
			// 设置字体颜色
			builder.setSpan(orangeSpan, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// 设置字体颜色
			builder.setSpan(redSpan, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.surplusTime.setText(builder);
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView endTime;
		TextView progress;
		TextView surplusTime;
	}
}
