/*
 * A comment dialog anchored at the bottom of the screen that collects up to 200 characters of text
 * and a count from an XLHRatingBar, and hands both to an OnSubmitCommentListener. Preset text and
 * count from the setters are applied once in onCreate. onCreate also wires the cancel button, a
 * live remaining-characters counter that cuts longer input, focus on show, and submit validation.
 * show then stretches the window to full width.
 */
package com.garsarel.shangzheng.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.shangzheng.R;

public class CommentDialod extends Dialog {

	private Context mContext;
	private TextView cancel;
	private CheckedTextView submitComment;
	private EditText commentContent;
	private TextView contentLength;
	private XLHRatingBar commentNum;
	private String content;
	private int num;
	private OnSubmitCommentListener mOnSubmitCommentListener;

	public CommentDialod(Context context) {
		super(context, R.style.CommentDialod);
		mContext = context;
		// -1 marks that no preset count was given, so initData leaves the rating bar as inflated.
		num = -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		initView();
		initData();
	}

	private void initView() {
		cancel = (TextView) findViewById(R.id.cancel);
		submitComment = (CheckedTextView) findViewById(R.id.submit_comment);
		commentContent = (EditText) findViewById(R.id.comment_content);
		contentLength = (TextView) findViewById(R.id.content_length);
		commentNum = (XLHRatingBar) findViewById(R.id.comment_num);
	}

	/**
	 * Runs once from onCreate, so setCommentContent and setCommentNum take effect only if called
	 * before the dialog is first shown; for preset text of 30 characters the cursor goes to the
	 * end and the counter reads 170.
	 */
	private void initData() {
		if (content != null) {
			int length = content.length();
			commentContent.setText(content);
			commentContent.setSelection(length);
			contentLength.setText((200 - length) + "");
		}
		if (num > -1) {
			commentNum.setCountSelected(num);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentDialod.this.dismiss();
			}
		});

		commentContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				int length = str.length();
				submitComment.setChecked(length > 0);
				if (length > 200) {
					contentLength.setText("0");
				} else {
					contentLength.setText((200 - length) + "");
				}
				// Pasting 205 characters sets the text to its first 200; that setText fires this
				// watcher again with 200 characters, which shows 0 and does no further cutting.
				if (length > 200) {
					contentLength.setText("0");
					str = str.substring(0, 200);
					commentContent.setText(str);
					commentContent.setSelection(str.length());
					Toast.makeText(mContext, "最多200个字符", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				commentContent.setFocusable(true);
				commentContent.setFocusableInTouchMode(true);
				commentContent.requestFocus();
			}
		});

		submitComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting does not dismiss the dialog; the listener receives the text and the
				// bar's selected count, and nothing is passed on when no listener is set.
				String content = commentContent.getEditableText().toString();
				if (content == null || content.length() <= 0) {
					Toast.makeText(mContext, "请输入评价内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					int num = commentNum.getCountSelected();
					if (mOnSubmitCommentListener != null) {
						mOnSubmitCommentListener.onSubmitComment(content, num);
					}
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// On every call the attributes are set after super.show, putting the dialog at the bottom
		// with full width and content height, and the decor view's padding is removed.
		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
	}

	public void setCommentContent(String content) {
		this.content = content;
	}

	public void setCommentNum(int num) {
		this.num = num;
	}

	public interface OnSubmitCommentListener {
		public void onSubmitComment(String content, int num);
	}

	public void setOnSubmitCommentListener(
			OnSubmitCommentListener mOnSubmitCommentListener) {
		this.mOnSubmitCommentListener = mOnSubmitCommentListener;
	}

}
