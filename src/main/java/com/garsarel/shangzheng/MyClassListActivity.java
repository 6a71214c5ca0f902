/*
 * Shows the courses of one category, fetched through the inherited network client, and opens a
 * course's url in another app when its row is tapped. initContentView reads the category and title
 * extras, binds the views, and then starts the request behind a progress dialog. The response
 * callback copies the returned courses into mCourseList and only then attaches ClassAdapter, which
 * reads that same list for every row. A null or empty response instead hides the list and shows
 * the no-class view. Taps look up the course at the tapped position in mCourseList.
 */
package com.garsarel.shangzheng;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garsarel.shangzheng.bean.Course;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;

/**
 * 班级列表
 */
public class MyClassListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView classList;
    private View noClass;
    private BackBar titleBar;
    /**
     * Category id sent with the class list request; it falls back to 2 when the launching intent
     * has no "category" extra.
     */
    private int category;
    /**
     * Text for the title bar; a null value from the intent is replaced by a default in initData.
     */
    private String title;

    /**
     * Stays null until the first non-empty response, so the adapter is only attached once this
     * list holds data.
     */
    private ArrayList<Course> mCourseList;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_interview_my_class);
        Intent intent = getIntent();
        category = intent.getIntExtra("category", 2);
        title = intent.getStringExtra("title");
        // Views must be bound before initData runs, because it writes the title and the response
        // callback later toggles their visibility.
        initView();
        initData();
    }

    private void initView() {
        classList = (ListView) findViewById(R.id.class_list);
        noClass = findViewById(R.id.no_class);
        titleBar = (BackBar) findViewById(R.id.title_bar);
    }

    private void initData() {
        if (title == null) {
            title = "班级";
        }
        titleBar.setTitle(title);
        // The dialog stays up until ResponseListener.onResponse closes it.
        showProgressDialog(getResources().getString(R.string.progress_loading));
        mNetwork.getClassList(category, new ResponseListener(), new errorListener());

    }

    private void setListView() {
        // A new adapter is created on each non-empty response; it keeps no copy of the data and
        // reads mCourseList directly.
        classList.setAdapter(new ClassAdapter());
        classList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check skips positions past the end of the list, e.g. with 3 courses only
        // positions 0 to 2 open anything.
        if (mCourseList != null && position <= mCourseList.size() - 1) {
            String url = mCourseList.get(position).url;
            // The URL is trimmed so that a whitespace-only url opens nothing. Any other text is
            // handed to whatever app handles ACTION_VIEW; when none does, the tap opens nothing.
            if (url != null) {
                url = url.trim();
            }
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }

    class ResponseListener implements Network.responseClassListReportListener {
        @Override
        public void onResponse(ArrayList<Course> data) {
            closeProgressDialog();
            // Null and empty results both switch to the placeholder view; in that case the courses
            // from an earlier response are left in mCourseList.
            if (data != null && data.size() > 0) {
                if (mCourseList == null) {
                    mCourseList = new ArrayList<>();
                } else {
                    // Clearing and refilling keeps the same list object that an existing adapter
                    // already reads.
                    mCourseList.clear();
                }
                mCourseList.addAll(data);
                setListView();
            } else {
                noClass.setVisibility(View.VISIBLE);
                classList.setVisibility(View.GONE);
            }
        }
    }

    class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCourseList.size();
        }

        @Override
        public Course getItem(int position) {
            return mCourseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused: a new row inflates the layout and keeps its child views in a
            // ViewHolder tag, and a recycled row gets them back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_class_list, null);
                holder.courseImage = (ImageView) convertView.findViewById(R.id.course_image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.duration = (TextView) convertView.findViewById(R.id.duration);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.startDate = (TextView) convertView.findViewById(R.id.start_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Course info = getItem(position);
            String imgUrl = info.course_image;
            // Cancelling first stops a pending load for an earlier position from landing in this
            // recycled ImageView.
            Picasso.with(mContext).cancelRequest(holder.courseImage);
            // Null, empty or whitespace-only image urls show the error drawable directly; any
            // other text goes to Picasso, which uses the same drawable while loading and on
            // failure.
            if (imgUrl == null) {
                holder.courseImage.setImageResource(R.drawable.error_image);
            } else {
                imgUrl = imgUrl.trim();
                if (TextUtils.isEmpty(imgUrl)) {
                    holder.courseImage.setImageResource(R.drawable.error_image);
                } else {
                    Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.error_image).error(R.drawable.error_image).into(holder.courseImage);
                }
            }
            holder.title.setText(info.title);
            holder.duration.setText("课时：" + info.duration);
            holder.price.setText("价格：￥" + info.price);
            holder.startDate.setText("开课时间：" + info.start_date);
            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView looks them up only once per inflated row.
     */
    class ViewHolder {
        public ImageView courseImage;
        public TextView title;
        public TextView duration;
        public TextView price;
        public TextView startDate;
    }
}
