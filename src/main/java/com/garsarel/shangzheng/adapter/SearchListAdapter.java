package com.garsarel.shangzheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.data.QuestionSolution;
import com.garsarel.shangzheng.view.RichText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each row shows the question type in blue, then the title with every occurrence of the keyword in
 * green. Titles may hold HTML tags, so tags are never cut in half and never searched for the
 * keyword.
 */
public class SearchListAdapter extends BaseAdapter {
	private static final String TAG = "SearchListAdapter";
	private static Pattern HTML_TAG_PATTERN= Pattern.compile("<([^>]*)>");
	private LayoutInflater inflater;	
	private Context mContext;
	private List<QuestionSolution> mData;	
	private String mSearchKeywords;
	private int mPreKeywordsNum = 10; //关键词前保留的字符数
	
	public SearchListAdapter(Context context, List<QuestionSolution> data) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = data;
	}
	
	/**
	 * Must be set before the list draws: getView looks up this keyword in every title.
	 */
	public void setKeywords (String key) {
		mSearchKeywords = key;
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
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.search_list_item, parent, false);
			holder=new ViewHolder();
			holder.name=(RichText)convertView.findViewById(R.id.search_title);
			convertView.setTag(holder);	
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		QuestionSolution s = mData.get(position);
		String title = s.getTitle();
		// Searched with the tags blanked out, so a keyword inside tag markup is not the match. -1
		// when the keyword is absent, which takes the last branch and shows the whole title.
		StringBuilder text = new StringBuilder(title);
		Matcher tags = HTML_TAG_PATTERN.matcher(title);
		while(tags.find()){
			for(int i = tags.start(); i < tags.end(); i++) text.setCharAt(i, '\0');
		}
		int index = text.indexOf(mSearchKeywords);
		
		// For a long lead-in, keep only the last mPreKeywordsNum characters before the keyword.
		// With index 25, output starts at 15 and is prefixed with "...".
		if(index > mPreKeywordsNum){ // if has more than 10 tips before keywords, replace the rest
			String temp = title.substring(0, index);
			Matcher m = HTML_TAG_PATTERN.matcher(temp);
			int start = 0;
			int end = 0;
			boolean flag = m.find();
			// Leaves start/end on the last tag that ends before the keyword.
			while(flag){ //Find the last html tag span
				start = m.start();
				end = m.end();
				flag = m.find();
			}			
			
			// Cutting at index-mPreKeywordsNum would split this tag. Output starts at the tag
			// instead, and the tag is copied untouched.
			if(end > (index-mPreKeywordsNum)){ //The html tag is among the rest tips
				holder.name.setRichText("<font color='#0099ff'>(" + s.getTypeName() + ")</font>..." + title.substring(start, end) + changeKeywordsColor(title.substring(end)));
			}else{
				holder.name.setRichText("<font color='#0099ff'>(" + s.getTypeName() + ")</font>..." + changeKeywordsColor(title.substring(index-mPreKeywordsNum)));
			}
		}else{ //There are less than 10 tips
			holder.name.setRichText("<font color='#0099ff'>(" + s.getTypeName() + ")</font>" + changeKeywordsColor(title));
		}
		
		
		return convertView;
	}
	
	/**
	 * Only text between tags is searched, so a keyword that also appears inside tag markup, such
	 * as "font", is not rewritten.
	 */
	private String changeKeywordsColor (String in){ //Find keywords and change their color.
		String out = "";
		int strStart = 0, strEnd = in.length();
		Matcher m = HTML_TAG_PATTERN.matcher(in);
		boolean isFind = m.find();
		// keywords are matched literally
		String key = Pattern.quote(mSearchKeywords);
		
		while(isFind){
			int s = m.start();
			int e = m.end();
			// The replacement is quoted so that '$' or '\' in the keyword is inserted literally,
			// not read as a group reference.
			out += in.substring(strStart, s).replaceAll(key, Matcher.quoteReplacement(setKeywordsColor()));
			out += in.substring(s, e); // Add Html Tag between text
			strStart = e;
			isFind = m.find();
		}
		if(strStart < strEnd)
			out += in.substring(strStart).replaceAll(key, Matcher.quoteReplacement(setKeywordsColor()));
		
		return out;
	}
	
	private String setKeywordsColor(){ 
		return "<font color='#00b050'>" + mSearchKeywords + "</font>";
	}
	
	public final class ViewHolder{		
		public RichText name;
	}	
}
