/*
 * Lists Department entries using the shared province row layout. Each row shows the name and an
 * exam count formatted from the old_exam_count string resource with suite_count. The layout's
 * rating bar and difficulty text are hidden on every bind. Rows are recycled through a ViewHolder
 * held in the view tag, and the constructor's list is read directly by getCount, getItem and
 * getView.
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
import com.garsarel.shangzheng.bean.Department;

import java.util.List;

public class InterviewDepartmentListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Department> mData;
	private Context mContext;
	
	public InterviewDepartmentListAdapter(Context context, List<Department> objects) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = objects;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Department getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;		
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false applies the row root's layout
			// parameters without adding the row to the list yet.
			convertView = inflater.inflate(R.layout.province_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.province_name);
			viewHolder.examCount = (TextView) convertView.findViewById(R.id.province_exam_count);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.province_difficulty_ratingbar);
			viewHolder.difficulty = (TextView) convertView.findViewById(R.id.province_difficulty);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Department item = mData.get(position);
		viewHolder.name.setText(item.name);
		// The string resource is formatted with suite_count as its single argument.
		viewHolder.examCount.setText(mContext.getString(R.string.old_exam_count, item.suite_count));
		// INVISIBLE keeps the space of the hidden views, so the name and count stay where the
		// shared layout puts them. GONE would let the layout collapse around them.
		viewHolder.ratingBar.setVisibility(View.INVISIBLE);
		viewHolder.difficulty.setVisibility(View.INVISIBLE);

		
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView examCount;
		public RatingBar ratingBar;
		public TextView difficulty;
	}
}
