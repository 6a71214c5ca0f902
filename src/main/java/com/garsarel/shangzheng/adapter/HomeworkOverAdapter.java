/*
 * Shows homework entries as rows with a title and a deadline line built from end_date. The adapter
 * holds the caller's ArrayList by reference, and setHomeWorkList replaces that reference. getView
 * reuses rows through a ViewHolder stored in the view tag.
 */
package com.garsarel.shangzheng.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.bean.HomeWorkList;

import java.util.ArrayList;

public class HomeworkOverAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<HomeWorkList.ExamHomework> mHomeWorkList;

	public HomeworkOverAdapter(Activity activity, ArrayList<HomeWorkList.ExamHomework> homeWorkList) {
		this.mActivity = activity;
		this.mHomeWorkList = homeWorkList;
	}

	public void setHomeWorkList(ArrayList<HomeWorkList.ExamHomework> homeWorkList) {
		// Only the reference is swapped, so the list redraws with the new data once
		// notifyDataSetChanged is called.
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
		// The position serves as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// The row is inflated with a null parent, so layout_ attributes on the row layout's
			// root are not applied.
			convertView = View.inflate(mActivity, R.layout.item_homework_over_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeWorkList.ExamHomework info = getItem(position);
		holder.title.setText(info.name);
		holder.endTime.setText("截止时间：" + info.end_date);
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView endTime;
	}
}
