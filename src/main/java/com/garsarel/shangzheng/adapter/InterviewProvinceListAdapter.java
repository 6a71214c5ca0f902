/*
 * Lists Province beans using the province_list_item row layout. Each row shows the province name
 * and an exam count formatted from the old_exam_count string resource with suite_count. The rating
 * bar and difficulty text of that layout are set INVISIBLE on every bind. Rows are recycled
 * through a ViewHolder stored in the view tag, and the list given to the constructor is read by
 * every accessor.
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
import com.garsarel.shangzheng.bean.Province;

import java.util.List;

public class InterviewProvinceListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Province> mData;
	private Context mContext;
	
	public InterviewProvinceListAdapter(Context context, List<Province> objects) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = objects;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Province getItem(int position) {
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
			// Passing the parent with attachToRoot false lets the row root's layout_ attributes
			// take effect while leaving attachment to the ListView.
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
		
		Province item = mData.get(position);
		viewHolder.name.setText(item.name);
		// suite_count is the single format argument of the old_exam_count string.
		viewHolder.examCount.setText(mContext.getString(R.string.old_exam_count, item.suite_count));
		// INVISIBLE rather than GONE keeps the hidden views' space, so name and count keep the
		// positions the layout gives them.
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
