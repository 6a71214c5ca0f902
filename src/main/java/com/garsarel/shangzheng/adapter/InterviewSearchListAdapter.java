/*
 * Shows search results as rich-text rows. Each question's HTML content is cut to a snippet around
 * the search keyword and prefixed with its category name. Keyword occurrences outside HTML tags
 * are wrapped in a font tag. setKeywords must be called before any row is bound, because the
 * snippet cut and the highlighting both read mSearchKeywords.
 */
package com.garsarel.shangzheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.view.RichText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterviewSearchListAdapter extends BaseAdapter {
	private static final String TAG = "SearchListAdapter";
	private LayoutInflater inflater;
	private ArrayList<Question> mData;
	private static Pattern HTML_TAG_PATTERN = Pattern.compile("<([^>]*)>");
	private String mSearchKeywords;
	/**
	 * This is the number of characters of context kept before the keyword when a snippet is cut.
	 */
	private int mPreKeywordsNum = 10;
	
	public InterviewSearchListAdapter(Context context, ArrayList<Question> objects) {
		inflater = LayoutInflater.from(context);
		mData = objects;
	}
	
	public void setKeywords(String key) {
		mSearchKeywords = key;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions are clamped: with 10 items, position 12 returns item 9 and
		// position -1 returns item 0.
		if (position < 0)
			position = 0;
		if (position >= mData.size())
			position = mData.size() - 1;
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
			convertView = inflater.inflate(R.layout.search_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (RichText) convertView.findViewById(R.id.search_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Question item = mData.get(position);
		String title = item.content;
		int index = title.indexOf(mSearchKeywords);
		// Content is shortened only when the keyword starts after the first 10 characters. A
		// keyword that is not found gives -1, and the full content is shown.
		if (index > mPreKeywordsNum) {
			int start = 0, end = 0; 

			// find the last HTML tag before the keyword
			String htmlTag = title.substring(0, index);
			Matcher matcher = HTML_TAG_PATTERN.matcher(htmlTag);
			boolean result = matcher.find();
			while (result) {
				start = matcher.start();
				end = matcher.end();
				result = matcher.find();
			}
			// If the last tag before the keyword ends inside the 10-character window, the snippet
			// starts at that tag so the tag is not cut apart. For a keyword at 50 with a tag at
			// 44–48, the snippet starts at 44. If the tag ends at 30, it starts at 40. With no
			// tag, end stays 0 and the window start is used.
			if (end > index - mPreKeywordsNum) {
				viewHolder.name.setRichText("<font color='#0099ff'>(" + getCategory(item.category) + ")</font>..."+ title.substring(start, end) +changeKeywordsColor(title.substring(end)));
			} else {
				viewHolder.name.setRichText("<font color='#0099ff'>(" + getCategory(item.category) + ")</font>..."+changeKeywordsColor(title.substring(index - mPreKeywordsNum)));
			}
		} else {
			viewHolder.name.setRichText("<font color='#0099ff'>(" + getCategory(item.category) + ")</font>"+changeKeywordsColor(title));
		}
		
		return convertView;

	}

	// highlights the keyword outside of HTML tags
	private String changeKeywordsColor(String in) {
		// The method walks the tags in order, appending each preceding text run with replacements
		// applied and then the tag unchanged. For "a<b>key</b>", only "key" is wrapped.
		String out = "";
		int strStart, strEnd, matcherStart, matcherEnd;
		strStart = 0;
		strEnd = in.length();
		
		Matcher matcher = HTML_TAG_PATTERN.matcher(in);
		boolean result = matcher.find();
		// Pattern.quote and quoteReplacement make the keyword literal on both sides, so characters
		// such as '.' or '$' are not read as regex syntax or group references.
		String regular = Pattern.quote(mSearchKeywords);
		String replacement = Matcher.quoteReplacement(setKeywordsColor());
		while (result) {
			matcherStart = matcher.start();
			matcherEnd = matcher.end();
			out += in.substring(strStart, matcherStart).replaceAll(regular, replacement);
			out += in.substring(matcherStart, matcherEnd);
			strStart = matcherEnd;
			result = matcher.find();
		}
		
		if (strStart < strEnd) {
			out += in.substring(strStart).replaceAll(regular, replacement);
		}
		
		return out;
	}

	private String setKeywordsColor() {
		return "<font color='#00b050'>" + mSearchKeywords + "</font>";
	}
	
	public final class ViewHolder {
		public RichText name;
	}
	
	private String getCategory(String category) {
		// category must be a decimal integer string, because parseInt throws NumberFormatException
		// otherwise.
		return MyApplication.getInstance().getCategory(Integer.parseInt(category));
	}
}
