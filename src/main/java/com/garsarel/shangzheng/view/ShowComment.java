/*
 * Wraps an inflated comment layout behind three setters: two text views take the time and the text
 * strings, and a rating bar takes the star count.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.R;

/**
 * A teacher's comment on an answer: its time, its text and its rating of 1 to 3 stars.
 */
public class ShowComment extends BaseLinearLayout {

	private TextView commentTime;
	private TextView comment;
	private XLHRatingBar commentNum;

	public ShowComment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowComment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowComment(Context context) {
		super(context);
	}

	/**
	 * Inflates into this view itself, so the layout's views become its children. The setters rely
	 * on the three fields found here.
	 */
	@Override
	protected void init(Context context, LayoutInflater inflater,
			AttributeSet attrs) {
		View layout = inflater.inflate(R.layout.show_comment, this, true);
		setOrientation(VERTICAL);
		commentTime = (TextView) layout.findViewById(R.id.comment_time);
		comment = (TextView) layout.findViewById(R.id.comment);
		commentNum = (XLHRatingBar) layout.findViewById(R.id.comment_num);
	}

	public void setCommentTime(String time) {
		commentTime.setText(time);
	}

	public void setCommentContent(String content) {
		comment.setText(content);
	}

	public void setCommentNum(int rank) {
		// Selects the first rank stars. A rank above the bar's star count selects all of them, and
		// 0 or less selects none.
		commentNum.setCountSelected(rank);
	}

}
