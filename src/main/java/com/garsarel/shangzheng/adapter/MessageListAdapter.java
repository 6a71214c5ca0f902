/*
 * Shows notices as rows with a title ending in a red suffix, a date taken from modify_time and a
 * read checkmark. A single red span is created in the constructor and reused on every bind. Rows
 * are recycled through a ViewHolder stored in the view tag, and setMessageList swaps the list that
 * the other methods read.
 */
package com.garsarel.shangzheng.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garsarel.shangzheng.MessageActivity;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.bean.MessageList;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	private MessageActivity mActivity;
	private ArrayList<MessageList.Message> mMessageList;
	private ForegroundColorSpan redSpan;

	public MessageListAdapter(MessageActivity activity, ArrayList<MessageList.Message> messageList) {
		this.mMessageList = messageList;
		this.mActivity = activity;
		// 创建一个 ForegroundColorSpan 对象并设置它的属性
		redSpan = new ForegroundColorSpan(Color.RED);
	}

	public void setMessageList(ArrayList<MessageList.Message> messageList) {
		this.mMessageList = messageList;
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public MessageList.Message getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.item_message, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			holder.isRead = (CheckedTextView) convertView.findViewById(R.id.isRead);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageList.Message info = getItem(position);
		String tvTitle = "【通知】" + info.text + "点击查看";
		SpannableStringBuilder builder = new SpannableStringBuilder(tvTitle);
		// The span covers exactly the last 4 characters, which is the four-character suffix
		// appended above, whatever the length of the notice text.
		builder.setSpan(redSpan, tvTitle.length() - 4, tvTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tvTitle.setText(builder);
		// Only the part before the first 'T' is kept, so a date-time in the form
		// YYYY-MM-DDThh:mm:ss shows just its date. A value with no 'T' is shown whole.
		String time = info.modify_time.split("T")[0];
		holder.tvTime.setText(time);
		// The read state is set on every bind so a recycled row does not keep the previous item's
		// checkmark.
		holder.isRead.setChecked(info.is_read);
		return convertView;
	}

	public class ViewHolder {
		public TextView tvTitle;
		public CheckedTextView isRead;
		public TextView tvTime;
	}
}
