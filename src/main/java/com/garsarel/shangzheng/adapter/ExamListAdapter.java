/*
 * Binds each Exam of the given list to a row with its name and a RatingBar for difficulty. The
 * list is held, not copied, so its owner changes it and then calls notifyDataSetChanged to refresh
 * the rows.
 */
package com.garsarel.shangzheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.data.Exam;

import java.util.List;

/**
 * Past-paper list with name and difficulty rating.
 */
public class ExamListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Exam> mData;

	public ExamListAdapter(Context context, List<Exam> objects) {
		inflater = LayoutInflater.from(context);
		mData = objects;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated with its views cached in a ViewHolder tag, and a recycled row
		// hands back that tag, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.exam_name);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.exam_difficulty_ratingbar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Exam item = mData.get(position);
		viewHolder.name.setText(item.getName());
		// The float difficulty goes to the RatingBar unchanged, so its scale must match the bar's
		// stars.
		viewHolder.ratingBar.setRating(item.getDifficulty());

		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public RatingBar ratingBar;
	}
}
