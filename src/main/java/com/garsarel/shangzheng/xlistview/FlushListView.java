/*
 * A ListView that adds a footer, hidden by negative bottom padding, which the user can drag into
 * view once the list's end is visible. Each move shifts that padding by the finger's travel. On
 * release, if the padding has reached zero, the footer is pinned open, its text shown and the
 * load-more listener called. Otherwise it is hidden again. The listener's owner must call
 * stopLoadMore when loading ends.
 */
package com.garsarel.shangzheng.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;

public class FlushListView extends ListView {
    /**
     * 初始文本
     */
    private View tv;

    /**
     * padding
     */
    private int paddingBottom;
    private View footerView;
    private int startY = -1;
    private int padding;

    public FlushListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooterView();
    }

    public FlushListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public FlushListView(Context context) {
        this(context, null);
    }

    private void initFooterView() {
        footerView = View.inflate(getContext(), R.layout.flush_footer_view, null);
        tv = footerView.findViewById(R.id.tv);
        // Negative padding keeps the footer closed. Its size is also the drag distance needed to
        // reach the load threshold.
        paddingBottom = -DensityUtil.dip2px(60.0F);
        footerView.setPadding(0, 0, 0, paddingBottom);
        addFooterView(footerView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // startY is -1 before the first gesture and after each ACTION_UP or ACTION_CANCEL, so a
        // move that arrives without a DOWN still gets a start point, and the pull starts again
        // from the hidden padding.
        if (startY == -1) {
            startY = (int) ev.getRawY();
            padding = paddingBottom;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag is measured from the previous event, not from the start of the gesture.
                // Dragging up gives a negative dy, so padding grows: from -180, moving up 30 gives
                // -150.
                int dy = (int) (ev.getRawY() - startY);
                startY = (int) ev.getRawY();
                // After addFooterView, the adapter's count includes the footer. So this holds when
                // the footer row is visible.
                if ((getLastVisiblePosition() + 1) == getAdapter().getCount()) {// 滚动到最后一项
                    padding -= dy;
                    footerView.setPadding(0, 0, 0, padding);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // Zero or more means the footer was dragged open by its full hidden height.
                if (footerView.getPaddingBottom() >= 0) {
                    footerView.setPadding(0, 0, 0, 0);
                    // 显示刷新状态
                    tv.setVisibility(View.VISIBLE);
                    loadMore();
                } else {
                    // Falling short of the threshold snaps the footer shut without calling the
                    // listener.
                    stopLoadMore();
                }
                break;
        }
        // The list still gets every event, so it keeps scrolling while the footer stretches.
        return super.onTouchEvent(ev);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 在回调中使用<br>
     * 停止刷新，刷新归位
     */
    public void stopLoadMore() {
        footerView.setPadding(0, 0, 0, paddingBottom);
        tv.setVisibility(View.INVISIBLE);
    }

    private OnLoadMoreListener mOnLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
