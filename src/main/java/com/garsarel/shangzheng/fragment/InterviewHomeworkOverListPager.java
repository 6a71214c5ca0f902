/*
 * Shows a paged list of homework in an XListView and opens a homework screen when a row is tapped.
 * Every request goes through the shared ResponseListener and ErrorListener. The isFulsh flag tells
 * each response whether to replace the list or append to it. Only the first load asks for a single
 * page of pageSize items. Load-more and reloads ask again from page 1 for page * pageSize items
 * and replace the list. The count field is compared with the list size to decide whether more can
 * be loaded.
 */
package com.garsarel.shangzheng.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garsarel.shangzheng.InterviewHomeworkActivity;
import com.garsarel.shangzheng.InterviewHomeworkListActivity;
import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.adapter.HomeworkOverAdapter;
import com.garsarel.shangzheng.bean.HomeWorkList;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.utils.LogUtils;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.xlistview.XListView;

import java.util.ArrayList;

/**
 * 面试已完成的作业列表
 */
public class InterviewHomeworkOverListPager extends BasePager implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private static final String TAG = "InterviewHomeworkOverListPager";
    /**
     * Items per page; later requests multiply this by page to fetch everything loaded so far in
     * one call.
     */
    private static final int pageSize = 20;
    private InterviewHomeworkListActivity mActivity;
    /**
     * Passed as the first argument of every list request made here.
     */
    private static final int IS_DONE = 1;
    private ResponseListener responseListener;
    private ErrorListener errorListener;

    private XListView mListView;

    /**
     * Number of pages requested so far; it stays 0 until initData sets it to 1.
     */
    private int page = 0;
    private boolean isFirst = true;

    /**
     * Taken from the response's count on a replacing load and added to on an appending one.
     * onLoadMore stops once this is no larger than the list size.
     */
    private int count;
    /**
     * True while a request whose result should replace the list is pending; false means the next
     * response is appended.
     */
    private boolean isFulsh;


    private ArrayList<HomeWorkList.ExamHomework> mHomeWorkList = new ArrayList<>();
    private HomeworkOverAdapter mAdapter;
    private View noQuestion;

    /**
     * The shared listeners are created before any request can be sent.
     */
    public InterviewHomeworkOverListPager(InterviewHomeworkListActivity activity) {
        this.mActivity = activity;
        this.errorListener = new ErrorListener();
        this.responseListener = new ResponseListener();
        initView();
    }

    private void initView() {
        mRootView = View.inflate(mActivity, R.layout.pager_interview_homework_list, null);
        mListView = (XListView) mRootView.findViewById(R.id.homework_list);
        // Pull-to-refresh is off, which is why onRefresh is empty; only pulling up to load more is
        // used.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        noQuestion = mRootView.findViewById(R.id.no_question);
        setListView();
    }

    @Override
    public void initData() {
        // The first call fetches page 1 and appends it to the empty list, because isFulsh starts
        // out false.
        if (isFirst) {
            page = 1;
            isFirst = false;
            mActivity.showProgressDialog();
            mNetWork.getHomeWorkList(IS_DONE, page, pageSize, errorListener, responseListener);
        } else {
            // Later calls reload only when the application-wide flag asks for it, and the flag is
            // cleared first so the reload happens once. With page 3, this asks for 60 items from
            // page 1 and replaces the list.
            if (MyApplication.getInstance().isReloadOverList()) {
                MyApplication.getInstance().setReloadOverList(false);

                isFulsh = true;
                mActivity.showProgressDialog();
                mNetWork.getHomeWorkList(IS_DONE, 1, page * pageSize, errorListener, responseListener);
            }
        }
    }

    private void refreshListView() {
        // An empty result swaps the list for the no-question view, and a later full one swaps
        // them back.
        if (mHomeWorkList.size() <= 0) {
            mListView.setVisibility(View.GONE);
            noQuestion.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            noQuestion.setVisibility(View.GONE);
            mAdapter.setHomeWorkList(mHomeWorkList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ErrorListener implements Network.responseErrorListener {
        @Override
        public void onResponseError(int errorCode, String errorMessage) {
            mActivity.closeProgressDialog();
            onLoad();
            // Cleared so that the next response appends instead of replacing.
            isFulsh = false;

            // Shows the message mapped to this error code.
            mActivity.showToast(NetworkUtils.ERROR_INFO_MAP.get(errorCode));
            if (errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR || errorCode == NetworkUtils.ERROR_CODE_NO_SESSION) {
                SharePreferenceUtil mSharedUtil = MyApplication.getInstance().getSpUtil();
                mSharedUtil.setLoginStatus(false);
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
            }
        }
    }

    private class ResponseListener implements Network.responseHomeWorkListReportListener {

        @Override
        public void onResponse(HomeWorkList data) {
            mActivity.closeProgressDialog();
            // On a replacing load, the count and the list come from this response alone. Otherwise
            // the count is added on; for example, a first load with count 45 raises the count from
            // 0 to 45.
            if (isFulsh) {
                count = data.count;
                mHomeWorkList.clear();
                mHomeWorkList.addAll(data.results);
                isFulsh = false;
            } else {
                count = count + data.count;
                mHomeWorkList.addAll(data.results);
            }
            refreshListView();
            onLoad();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // For example, a count of 45 with 40 rows loaded goes on to load more. A count of 40 with
        // 40 rows only stops the footer and shows the no-more toast.
        if (count <= mHomeWorkList.size()) {
            onLoad();
            mActivity.showToast("没有更多作业");
            return;
        }
        loadMore();
    }

    /**
     * 停止刷新 || 加载
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // With 2 pages loaded, this raises page to 3 and asks for 3 × 20 = 60 items.
        page++;

        // 从第一页重新请求全部已加载的数据，返回时替换列表
        isFulsh = true;
        mActivity.showProgressDialog();
        mNetWork.getHomeWorkList(IS_DONE, 1, page * pageSize, errorListener, responseListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of mHomeWorkList, so row position 1 maps to index 0.
        int homeworkId = mHomeWorkList.get(position - 1).id;
        String title = mHomeWorkList.get(position - 1).name;
        LogUtils.d(TAG, "homeworkId=" + homeworkId + " | title=" + title);

        Intent intent = new Intent(mActivity, InterviewHomeworkActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("homeworkId", homeworkId);
        mActivity.startActivity(intent);
    }

    /**
     * The adapter starts with mHomeWorkList; refreshListView hands it the list again and notifies
     * the change.
     */
    public void setListView() {
        mListView.setOnItemClickListener(this);
        mAdapter = new HomeworkOverAdapter(mActivity, mHomeWorkList);
        mListView.setAdapter(mAdapter);
    }
}
