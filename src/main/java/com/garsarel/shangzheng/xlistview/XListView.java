/*
 * Runs a pull-to-refresh header and a load-more footer from touch and scroll events. The header
 * content's height tracks the pull. onTouchEvent grows or shrinks it while the list is at the top.
 * On release it either fixes the height at REFRESH_HEIGHT, sets refreshing and calls onRefresh, or
 * collapses it. The footer starts loading on a tap or when scrolling stops with the last row in
 * view, and the loading flag makes each load call onLoadMore once. The host must call stopRefresh
 * and stopLoadMore when its work ends, because no new refresh or load starts until then.
 */
package com.garsarel.shangzheng.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;

/**
 * A list with a header for pull-down refresh and a footer for loading more. The header is always
 * there, hidden while it is not pulled, so the adapter's item i is at position i + 1.
 */
public class XListView extends ListView {
    /**
     * 下拉超过此高度松开即刷新
     */
    private static final int REFRESH_HEIGHT = DensityUtil.dip2px(60);

    /**
     * The header and footer rows stay in the list; only these inner views change height, text or
     * visibility.
     */
    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private View headerProgress;
    private View footerContent;
    private TextView footerHint;
    private View footerProgress;

    /**
     * Pull refresh starts on and load more off until the host enables it. The two in-progress
     * flags block a second start.
     */
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;
    /**
     * -1 marks that no drag is being measured.
     */
    private float lastY = -1;

    private IXListViewListener mListener;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View header = View.inflate(getContext(), R.layout.xlistview_header, null);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
        setHeaderHeight(0);
        // 头部和底部都不是条目，不响应条目点击
        addHeaderView(header, null, false);

        View footer = View.inflate(getContext(), R.layout.xlistview_footer, null);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        // A tap on the footer starts a load by hand, subject to the same enable and loading
        // checks.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Hides the footer and sets its normal hint until the host enables loading.
        setPullLoadEnable(false);

        // 滚动到底部停下时自动加载更多
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer, so this asks whether the footer itself
                // is in view. On a short list whose footer is always visible, a load starts
                // whenever a scroll stops, if loading is enabled.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Turning it off collapses any pulled header, but a running refresh stays flagged until
     * stopRefresh.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * Any call also ends a load in progress and resets the footer text and progress, even when
     * enabling.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        loading = false;
        footerProgress.setVisibility(View.GONE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing unless a refresh started by a pull is running. The hint is left as it is and is
     * set again on the next pull.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(View.GONE);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerProgress.setVisibility(View.GONE);
            footerHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setRefreshTime(String time) {
        // The time fills the first argument of the header's format string.
        headerTime.setText(getResources().getString(R.string.xlistview_header_last_time, time));
    }

    private void startLoadMore() {
        // Keeps onLoadMore from being called again while a load runs or while loading is off.
        // loading stays set even without a listener, until stopLoadMore or setPullLoadEnable.
        if (pullLoadEnable && !loading) {
            loading = true;
            footerProgress.setVisibility(View.VISIBLE);
            footerHint.setText(R.string.progress_loading);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        // Negative heights are clamped to 0, so pushing up past zero just hides the header.
        headerContent.getLayoutParams().height = Math.max(height, 0);
        headerContent.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a refresh the header stays at REFRESH_HEIGHT and touches scroll the list as
        // usual.
        if (!pullRefreshEnable || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives with no recorded start measures from itself, so its first
                // step is 0. Each later move measures from the previous event, not from the down
                // point.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerContent.getLayoutParams().height;
                // 列表在顶端时，下拉拉出头部，上推收回头部
                if (getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    // 拉动距离减半，手感更重
                    setHeaderHeight(height + (int) (dy / 2));
                    // Worked example: at density 2, REFRESH_HEIGHT is 120 px. A finger move of 30
                    // px adds 15 px, so the finger must travel just over 240 px before the hint
                    // changes to ready.
                    headerHint.setText(headerContent.getLayoutParams().height > REFRESH_HEIGHT
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Pins the list at its top while the header moves. Returning true keeps the
                    // list from also scrolling by the same move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // A cancelled gesture counts as a release. Past REFRESH_HEIGHT, the header snaps
                // back to exactly that height while refreshing. Otherwise it closes at once, with
                // no animation.
                if (headerContent.getLayoutParams().height > REFRESH_HEIGHT) {
                    refreshing = true;
                    setHeaderHeight(REFRESH_HEIGHT);
                    headerHint.setText(R.string.progress_loading);
                    headerProgress.setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        // Down and up are always passed on, and so are moves not used for the header, so row taps
        // and normal scrolling still work.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
