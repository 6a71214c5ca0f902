/*
 * Loads the user's messages into a list and switches to an empty-state view when there are none. A
 * tapped message opens in a detail screen chosen by the user's group. Every return from that
 * screen reloads the whole list.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsarel.shangzheng.adapter.MessageListAdapter;
import com.garsarel.shangzheng.bean.MessageList;
import com.garsarel.shangzheng.network.Network;

import java.util.ArrayList;

/**
 * 消息列表界面
 */
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code that marks a return from a message detail screen.
	 */
	private static final int REQUEST_READ = 1;

	private ListView mMessageListView;
	private View noMessage;
	private MessageListAdapter adapter;
	/**
	 * Shared with MessageListAdapter, which reads it directly; only responseListener changes it.
	 */
	private ArrayList<MessageList.Message> mMessageList = new ArrayList<MessageList.Message>();

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		initView();
		loadData();
	}

	private void initView() {
		mMessageListView = (ListView) findViewById(R.id.message_list);
		noMessage = findViewById(R.id.no_message);
		adapter = new MessageListAdapter(this, mMessageList);
		mMessageListView.setAdapter(adapter);
		mMessageListView.setOnItemClickListener(this);
	}

	private void loadData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		mNetwork.getMessageList(new responseListener(), new errorListener());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Teachers also receive object_id, which the student screen is not given.
		MessageList.Message item = adapter.getItem(position);
		Intent intent;
		// A teacher opens the answer to mark, a student the marked answer.
		if ("teacher".equals(mApplication.getSpUtil().getGroup())) {
			intent = new Intent(this, InterviewTeacherReadDetailsActivity.class);
			intent.putExtra("messageId", item.id);
			intent.putExtra("object_id", item.object_id);
		} else {
			intent = new Intent(this, InterviewReadDetailsActivity.class);
			intent.putExtra("messageId", item.id);
		}
		startActivityForResult(intent, REQUEST_READ);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Opening a message marks it read on the server, so the list is loaded again to show it.
		if (requestCode == REQUEST_READ) {
			// The result code is not checked, so the list reloads however the detail screen
			// closed, including by the back key.
			loadData();
		}
	}

	private class responseListener implements Network.responseMessageListReportListener {
		@Override
		public void onResponse(MessageList data) {
			closeProgressDialog();
			// Cleared first so that a reload replaces the rows; a null messages counts as no
			// message.
			mMessageList.clear();
			if (data.messages != null) {
				mMessageList.addAll(data.messages);
			}
			// The empty view replaces the list when there is no message.
			mMessageListView.setVisibility(mMessageList.size() > 0 ? View.VISIBLE : View.GONE);
			noMessage.setVisibility(mMessageList.size() > 0 ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}
}
