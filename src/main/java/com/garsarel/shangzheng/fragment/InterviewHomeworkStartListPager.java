/*
 * Shows a paged homework list (requests made with the done flag 0) inside a host activity, loading
 * 20 items per request and adding more through the list's load-more footer. The first initData
 * call fetches page 1; later calls reload every already loaded item in one request, but only when
 * the application's reload flag is set. Both kinds of request report to the same two listeners.
 * The response listener replaces or appends items depending on isFlish, and the error listener
 * rolls back the page counter. On session errors it also sends the user to login.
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
import com.garsarel.shangzheng.adapter.HomeworkStartAdapter;
import com.garsarel.shangzheng.bean.HomeWorkList;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.utils.LogUtils;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.xlistview.XListView;

import java.util.ArrayList;

/**
 * 面试-作业列表
 */
public class InterviewHomeworkStartListPager extends BasePager implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private static final String TAG = "InterviewHomeworkStartListPager";
    /**
     * Also serves as a multiplier: a reload asks for page * pageSize items in one request.
     */
    private static final int pageSize = 20;// 默认每页的条数为20条

    private XListView mListView;
    private InterviewHomeworkListActivity mActivity;

    private View noQuestion;

    private HomeworkStartAdapter mAdapter;
    /**
     * Total reported by the server. onLoadMore compares it with the loaded size to decide whether
     * another page exists; it stays 0 until the first response.
     */
    private int count;
    /**
     * Last page requested. It is 0 before initData and is set to 1 by the first load.
     */
    private int page = 0;
    private ArrayList<HomeWorkList.ExamHomework> mHomeWorkList = new ArrayList<HomeWorkList.ExamHomework>();

    private static final int IS_DONE = 0;

    private ResponseListener mResponseListener;
    private ErrorListener mErrorListener;

    /**
     * Set only by the reload path in initData. Both listeners clear it, so it covers exactly one
     * request.
     */
    private boolean isFlish;
    private boolean isFirst = true;

    public InterviewHomeworkStartListPager(InterviewHomeworkListActivity activity) {
        mActivity = activity;
        initView();
    }

    private void initView() {
        mRootView = View.inflate(mActivity, R.layout.pager_interview_homework_list, null);
        mListView = (XListView) mRootView.findViewById(R.id.homework_list);

        // 禁用下拉刷新
        mListView.setPullRefreshEnable(false);
        // Paging is driven by the footer. onLoadMore is the only caller of loadMore.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);

        noQuestion = mRootView.findViewById(R.id.no_question);

        // 创建响应监听器
        mResponseListener = new ResponseListener();
        mErrorListener = new ErrorListener();

        setListView();
    }

    @Override
    public void initData() {
        // 加载网络数据并进行展示
        if (isFirst) {
            isFirst = false;
            // Starting at 1 makes the first loadMore request page 2.
            page = 1;
            mActivity.showProgressDialog();
            // 加载第1页
            mNetWork.getHomeWorkList(IS_DONE, page, pageSize, mErrorListener, mResponseListener);
        } else {
            // 需要刷新时重新加载已加载的全部条目
            if (MyApplication.getInstance().isReloadAwaitList()) {
                // The flag is cleared before the request, so a failed reload is not retried by the
                // next initData call.
                MyApplication.getInstance().setReloadAwaitList(false);
                isFlish = true;
                mActivity.showProgressDialog();
                // Example: after pages 1 to 3 have loaded, page is 3, so one request for page 1
                // with size 60 refetches all loaded rows.
                mNetWork.getHomeWorkList(IS_DONE, 1, page
                        * pageSize, mErrorListener, mResponseListener);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list positions are offset by one from the data list, so position 1 maps to index 0.
        int homeworkId = mHomeWorkList.get(position - 1).id;
        String title = mHomeWorkList.get(position - 1).name;
        LogUtils.d(TAG, "homeworkId=" + homeworkId + " | title=" + title);

        // 跳转到作业详情
        Intent intent = new Intent(mActivity, InterviewHomeworkActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("homeworkId", homeworkId);
        mActivity.startActivity(intent);
    }

    private void setListView() {
        mListView.setOnItemClickListener(this);
        // The adapter is built on the same ArrayList instance that the listeners later fill.
        mAdapter = new HomeworkStartAdapter(mActivity, mHomeWorkList);
        mListView.setAdapter(mAdapter);
    }

    // 刷新列表
    private void refreshListView() {
        // An empty result hides the list and shows the empty view without updating the adapter;
        // a later full one shows the list again.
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

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Example: with count 45 and 40 loaded, it loads more; with count 40 and 40 loaded, it
        // only toasts. Before any response, count is 0, so it also toasts.
        if (count <= mHomeWorkList.size()) {
            mActivity.showToast("没有更多作业了");
            onLoad();
        } else {
            loadMore();
        }
    }

    /**
     * Ends the list's refresh and load-more animations. Every response and error path calls it.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    private void loadMore() {
        // 翻页
        page++;
        mActivity.showProgressDialog();
        // 请求第N页
        mNetWork.getHomeWorkList(IS_DONE, page, pageSize, mErrorListener, mResponseListener);
    }

    /************** 回调接口 **********************/

    /**
     * 加载作业列表,响应监听器
     */
    private class ResponseListener implements Network.responseHomeWorkListReportListener {

        @Override
        public void onResponse(HomeWorkList data) {
            mActivity.closeProgressDialog();
            // isFlish marks a full reload: replace the list; otherwise append the page. Either way
            // the server's count is the total.
            if (isFlish) {
                count = data.count;//得到总条目
                mHomeWorkList.clear();
                mHomeWorkList.addAll(data.results);//更新集合
                isFlish = false;
            } else {
                count = data.count;//得到总的条目
                mHomeWorkList.addAll(data.results);//完善集合
            }

            // The list is updated first, then the footer is stopped, so the new rows are in place
            // when loading ends.
            refreshListView();
            onLoad();
        }
    }

    /**
     * 响应失败监听器
     */
    private class ErrorListener implements Network.responseErrorListener {
        @Override
        public void onResponseError(int errCode, String errorMsg) {
            mActivity.closeProgressDialog();
            onLoad();
            // A failed load-more gives its page back, so the next load-more asks for it again.
            if (!isFlish && page > 1) {
                page--;
            }
            isFlish = false;//设置刷新状态
            mActivity.showToast(NetworkUtils.ERROR_INFO_MAP.get(errCode));
            // For either session error, the stored login status is set to false. LoginActivity is
            // then started with CLEAR_TASK and NEW_TASK, which clears the current task so the user
            // cannot go back to this list.
            if (errCode == NetworkUtils.ERROR_CODE_SESSION_ERROR
                    || errCode == NetworkUtils.ERROR_CODE_NO_SESSION) {
                SharePreferenceUtil mSharedUtil = MyApplication.getInstance()
                        .getSpUtil();
                mSharedUtil.setLoginStatus(false);
                Intent intent = new Intent(mActivity,
                        LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            }
        }

    }

}
