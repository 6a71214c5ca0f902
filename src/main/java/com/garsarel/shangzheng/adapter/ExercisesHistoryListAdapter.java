/*
 * Renders ExercisesHistory entries as rows that show a name and a one-line summary. The summary is
 * built from the modify time, the difficulty, the total question count and, for state 2, the
 * number answered correctly. Rows are recycled through a ViewHolder kept in the view tag, and the
 * list passed to the constructor is read directly on every call.
 */
package com.garsarel.shangzheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.data.ExercisesHistory;

import java.util.List;

public class ExercisesHistoryListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ExercisesHistory> mData;
	private Context mContext;
	
	public ExercisesHistoryListAdapter(Context context, List<ExercisesHistory> objects) {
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
			convertView = inflater.inflate(R.layout.exercises_history_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.exercises_history_name);
			viewHolder.otherInfo = (TextView) convertView.findViewById(R.id.exercises_history_other_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ExercisesHistory item = mData.get(position);
		viewHolder.name.setText(item.getName());
		
        float difficulty = item.getDifficulty();
        // Values above 5 are treated as a 0–100 scale and mapped onto 0–5, so 80 becomes 80*5/100
        // = 4.0. Values of 5 or less pass through unchanged.
        if (difficulty > 5)
        	difficulty = difficulty * 5 / 100;
		// The cast through int truncates rather than rounds to two decimals, so 3.456 gives 345
		// and then 3.45.
		int temp = (int)(difficulty * 100);
		difficulty = (float)(temp / 100.0);
		
		// State 2 appends the correct-answer count. Every other state value gets the not-finished
		// ending instead.
		if (item.getState() == 2) {
			viewHolder.otherInfo.setText(item.getModifyTime() + "，难度" + difficulty + "，共" + item.getTotalNum() 
					+ "道，做对" + item.getRightNum() + "道。");
		} else {
			viewHolder.otherInfo.setText(item.getModifyTime() + "，难度" + difficulty + "，共" + item.getTotalNum() 
					+ "道，没做完。");
		}
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView otherInfo;
	}
}
