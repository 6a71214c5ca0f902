/*
 * Binds a list of Examination records to rows that show a name, a difficulty rating and a status
 * label. The adapter keeps a reference to the caller's list. getCount, getItem and getView all
 * read that list directly, and setQuestionList swaps the reference. getView reuses rows through a
 * ViewHolder stored in each row's tag, so findViewById runs only when a row is first inflated.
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
import com.garsarel.shangzheng.bean.Examination;
import com.garsarel.shangzheng.utils.LogUtils;

import java.util.List;

public class ExaminationListAdapter extends BaseAdapter {
	private static final String TAG = "ExaminationListAdapter";
	private List<Examination> questionList;

	@Override
	public long getItemId(int position) {
		return position;
	}
	private LayoutInflater inflate;
	
	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public Examination getItem(int position) {
		return questionList.get(position);
	}

	public ExaminationListAdapter(Context context, List<Examination> questionList) {
		inflate = LayoutInflater.from(context);
		this.questionList = questionList;
	}

	/**
	 * Only the reference is replaced, and observers are not notified, so the ListView shows the
	 * new data only after notifyDataSetChanged is called.
	 */
	public void setQuestionList(List<Examination> questionList) {
		this.questionList = questionList;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.exmaination_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.examination_name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.examination_difficulty_ratingbar);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		Examination info = getItem(position);

		holder.name.setText(info.qs_name);
		holder.ratingBar.setRating(info.qs_difficulty);

		LogUtils.d(TAG, "info.status=" + info.status);
		// Every case sets visibility explicitly because a recycled row may still show the previous
		// item's label. NOT_START hides the label with GONE, and the two other cases make it
		// visible with their own text.
		switch(info.status) {
			case Examination.EXERCISES_HISTORY_STATE_NOT_START:
				holder.status.setVisibility(View.GONE);
				break;
			case Examination.EXERCISES_HISTORY_STATE_NOT_FINISH:
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("未完成");
				break;
			case Examination.EXERCISES_HISTORY_STATE_FINISH:
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("已完成");
				break;
		}

		return convertView;
	}

	private final class ViewHolder {
		public TextView name;
		public RatingBar ratingBar;
		public TextView status;
	}

}
