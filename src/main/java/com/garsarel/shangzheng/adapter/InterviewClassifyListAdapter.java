/*
 * Binds each interview category to the province row layout, putting the name in province_name and
 * hiding the difficulty views. The adapter keeps the caller's list, and getItem returns the typed
 * Category rather than Object.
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
import com.garsarel.shangzheng.bean.InterviewCategoryList;

import java.util.ArrayList;

/**
 * Shows interview categories in the shared province row layout. Only the name is filled.
 */
public class InterviewClassifyListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<InterviewCategoryList.Category> mData;

	public InterviewClassifyListAdapter(Context context, ArrayList<InterviewCategoryList.Category> objects) {
		inflater = LayoutInflater.from(context);
		mData = objects;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public InterviewCategoryList.Category getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the three views found once when the row is inflated; a recycled row
		// returns it from its tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The row layout is shared with the province list, which is why its view ids carry
			// province names.
			convertView = inflater.inflate(R.layout.province_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.province_name);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.province_difficulty_ratingbar);
			viewHolder.difficulty = (TextView) convertView.findViewById(R.id.province_difficulty);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		InterviewCategoryList.Category item = mData.get(position);
		viewHolder.name.setText(item.name);
		// A category has no difficulty: INVISIBLE keeps the row's height like the other interview
		// lists.
		viewHolder.ratingBar.setVisibility(View.INVISIBLE);
		viewHolder.difficulty.setVisibility(View.INVISIBLE);

		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public RatingBar ratingBar;
		public TextView difficulty;
	}
}
