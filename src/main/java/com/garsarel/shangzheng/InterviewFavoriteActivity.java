/*
 * Shows the user's favorite question categories with their question counts, and opens the
 * category's questions on tap. The categories are fetched again on every onResume, including the
 * first one after creation, so coming back from the question screen reloads them. One adapter,
 * created once, reads favoriteList directly. Each successful response refills that list in place
 * and notifies the adapter. When the server returns no categories, a placeholder view is shown and
 * the list is hidden.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.shangzheng.bean.InterviewFavoriteCategorys;
import com.garsarel.shangzheng.bean.InterviewFavoriteCategorys.FavoriteCategory;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;

/**
 * 面试收藏模块
 *
 */
public class InterviewFavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView favorites;
	private View view;
	private FavoriteCategoryAdapter mFavoriteCategoryAdapter;
	/**
	 * This is the adapter's backing list. Clearing and refilling it in place keeps the same
	 * adapter valid across reloads.
	 */
	private ArrayList<FavoriteCategory> favoriteList = new ArrayList<FavoriteCategory>();
	@Override
		protected void initContentView(Bundle savedInstanceState) {
			setContentView(R.layout.activity_interview_collect);
			initView();
			initData();
		}

	private void initData() {
		mFavoriteCategoryAdapter = new FavoriteCategoryAdapter();
		favorites.setAdapter(mFavoriteCategoryAdapter);
		favorites.setOnItemClickListener(this);
	}

	private void initView() {
		// This is the empty-state placeholder. Its visibility is always the opposite of the
		// list's.
		view = findViewById(R.id.no_question);
		favorites = (ListView) this.findViewById(R.id.favorites);
		BackBar bar = (BackBar) this.findViewById(R.id.title_bar);
		bar.setTitle("收藏题目");
	}

	@Override
	protected void onResume() {
		super.onResume();
		showProgressDialog(getResources().getString(R.string.progress_loading));
		// This request runs on every resume, not only once, so the categories are current whenever
		// the screen comes back into view.
		mNetwork.getInterviewFavoritesCategorysList(new responseListener(), new errorListener());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FavoriteCategory info = (FavoriteCategory) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, InterviewFavoriteQuestionActivity.class);
		// The whole FavoriteCategory goes across as a serializable extra. The question screen
		// reads its name, id and count from it.
		intent.putExtra("favoriteCategory", info);
		startActivity(intent);
	}

	/**
	 * 获取收藏分类数据成功的响应监听器
	 */
	class responseListener implements Network.responseInterviewFavoritesListReportListener {
		@Override
		public void onResponse(InterviewFavoriteCategorys data) {
			closeProgressDialog();
			ArrayList<FavoriteCategory> favorite = data.data;
			// On an empty reply favoriteList is left as it was; only the visibility of the two
			// views changes.
			if (favorite == null || favorite.size() == 0) {
				view.setVisibility(View.VISIBLE);
				favorites.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.GONE);
				favorites.setVisibility(View.VISIBLE);
				// Clearing first makes a reload replace the old categories instead of appending
				// duplicates.
				favoriteList.clear();
				favoriteList.addAll(favorite);
				mFavoriteCategoryAdapter.notifyDataSetChanged();
			}
		}
	}

	class FavoriteCategoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return favoriteList.size();
		}

		@Override
		public FavoriteCategory getItem(int position) {
			return favoriteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_favorite_category, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.item_content);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FavoriteCategory info = getItem(position);
			holder.content.setText(info.category_name);
			// The count is shown with the suffix "道", so 12 becomes "12道".
			holder.count.setText(info.count + "道");
			return convertView;
		}
	}
	class ViewHolder{
		public TextView content;
		public TextView count;
	}

}
