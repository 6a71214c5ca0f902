/*
 * Binds data.Province entries to rows that show a name, an exam count and a difficulty rating. The
 * exam count is formatted from the old_exam_count string resource. The adapter uses the same
 * province_list_item layout as the interview adapters but fills the rating bar instead of hiding
 * it. Rows are recycled through a ViewHolder in the view tag.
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
import com.garsarel.shangzheng.data.Province;

import java.util.List;

public class ProvinceListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Province> mData;
	private Context mContext;
	
	public ProvinceListAdapter(Context context, List<Province> objects) {
		inflater = LayoutInflater.from(context);
		mContext = context;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.province_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.province_name);
			viewHolder.examCount = (TextView) convertView.findViewById(R.id.province_exam_count);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.province_difficulty_ratingbar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Province item = mData.get(position);
		viewHolder.name.setText(item.getName());
		// getExamCount is the single format argument of the old_exam_count string.
		viewHolder.examCount.setText(mContext.getString(R.string.old_exam_count, item.getExamCount()));
		// The rating is set on every bind, so a recycled row always shows this item's difficulty.
		viewHolder.ratingBar.setRating(item.getDifficulty());
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView examCount;
		public RatingBar ratingBar;
	}
}
