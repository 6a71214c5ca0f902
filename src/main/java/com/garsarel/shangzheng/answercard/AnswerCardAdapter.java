/*
 * Base adapter for the answer card. Subclasses supply the count, the column count and the data for
 * each position; getView renders an AnswerItem from that data and sends its clicks to
 * onAnswerSelected with the item's position.
 */
package com.garsarel.shangzheng.answercard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AnswerCardAdapter extends BaseAdapter {
	private Context context;
	
	public AnswerCardAdapter(Context context){
		this.context = context;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A convertView, when given, must be an AnswerItem; AnswerCard always passes null, so each
		// call from there builds a new item.
		AnswerItem item = (AnswerItem)convertView;
		if(item == null)
			item = new AnswerItem(context);
		
		item.render(this, position);
		item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onAnswerSelected(position);
			}
		});
		
		return item;
	}
	
	public abstract void onAnswerSelected(int position);
	public abstract int numColumns();
	public abstract AnswerItem.AnswerItemData getAnswerItemData(int position);
}
