/*
 * Shows the practice home: a score view fed by radar data, quick-practice and past-exam entries,
 * and an expandable tree of question types. onCreateView marks the fragment prepared, builds the
 * dialog and views, keeps the saved state and the tree container, then calls lazyLoad. lazyLoad
 * fetches the question-type list at most once, and only while the fragment is visible. The
 * response sorts the list, builds a two-level tree and records the load. onResume fetches the
 * radar scores again every time. Both requests share one error listener, which closes the dialog
 * and sends the user to login when the session is invalid.
 */
package com.garsarel.shangzheng.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.garsarel.shangzheng.HomeActivity;
import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.OldExamProvinceListActivtiy;
import com.garsarel.shangzheng.PracticeOtherActivity;
import com.garsarel.shangzheng.QuestionActivity;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.UserReportActivity;
import com.garsarel.shangzheng.common.QuestionTypeSort;
import com.garsarel.shangzheng.data.QuestionType;
import com.garsarel.shangzheng.data.Radar;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.treeview.holder.IconTreeItemHolder;
import com.garsarel.shangzheng.treeview.model.TreeNode;
import com.garsarel.shangzheng.treeview.view.AndroidTreeView;
import com.garsarel.shangzheng.view.ScoreView;
import com.garsarel.shangzheng.view.TitleBar;

import java.util.Collections;
import java.util.List;

public class PracticeFragment extends BaseFragment {
    private Context mContext;
    private Network mNetwork;
    private ViewGroup containerView;
    private AndroidTreeView mTreeView;
    private ProgressDialog pDialog;
    private Bundle mSavedInstanceState;
    private View mBaseView;
    private QuestionTypeSort mQuestionTypeSort;
    private ScoreView mHomeReportView;
    private ImageView messageReminding;
    /**
     * Set in onCreateView, so lazyLoad cannot fetch data before the views and tree container
     * exist.
     */
    private boolean isPrepared = false;
    /**
     * Set only on a successful response, so a failed load can be retried by a later lazyLoad call.
     */
    private boolean mHasLoadedOnce = false;
    private HomeActivity mActivity;
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
            // Only leaf nodes open questions: second-level nodes, and top-level nodes that got no
            // children. The node's id and text are passed as extras.
            if (node.isLeaf()) {
                Intent intent = new Intent(mContext, QuestionActivity.class);
                intent.putExtra("questionTypeName", item.text);
                intent.putExtra("questionType", item.id);
                mContext.startActivity(intent);
            }
        }
    };

    public PracticeFragment() {
    }

    public PracticeFragment(HomeActivity activity) {
        mActivity = activity;
    }

    /**
     * A fragment the system recreates has no activity from the constructor: it takes the one it
     * is attached to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mActivity == null) {
            // Used when the system recreates the fragment through the empty constructor; after
            // super.onAttach, getActivity() returns the host.
            mActivity = (HomeActivity) getActivity();
        }
    }

    private TreeNode.TreeNodeLongClickListener nodeLongClickListener = new TreeNode.TreeNodeLongClickListener() {
        @Override
        public boolean onLongClick(TreeNode node, Object value) {
            // Returning true consumes the long press and does nothing else.
            return true;
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before lazyLoad below, so its first check can pass.
        isPrepared = true;
        mQuestionTypeSort = new QuestionTypeSort();
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_practice, null, false);
        mNetwork = new Network();
        initProgressDialog();
        initView();
        // Must run before lazyLoad, because the response handler's setView needs containerView and
        // the saved state.
        initTreeView(savedInstanceState);
        lazyLoad();
        return mBaseView;
    }

    private void setView(List<QuestionType> dataList) {
        TreeNode root = TreeNode.root();
        int currentTypeLevel = 0;
        TreeNode questionType = null;
        for (QuestionType question : dataList) {
            // Groups ids by their value divided by 10000. For ids 10000, 10100, 10101 and 20000:
            // 10000 opens top node 1, 10100 (a multiple of 100) becomes its child, 10101 is
            // dropped, and 20000 opens top node 2. Items of one level must arrive together, which
            // is why the list is sorted first. Ids below 10000 share the starting level 0 and
            // never open a top node.
            int typeLevel = question.getId() / 10000;
            if (currentTypeLevel != typeLevel) {
                currentTypeLevel = typeLevel;
                questionType = new TreeNode(new IconTreeItemHolder.IconTreeItem(question.getId(), question.getName(), 0));
                root.addChild(questionType);
            } else if (question.getId() % 100 == 0) {
                TreeNode questionType2 = new TreeNode(new IconTreeItemHolder.IconTreeItem(question.getId(), question.getName(), 0));
                questionType.addChild(questionType2);
            }

        }

        mTreeView = new AndroidTreeView(getActivity(), root);
        mTreeView.setDefaultAnimation(true);
        mTreeView.setDefaultViewHolder(IconTreeItemHolder.class);
        mTreeView.setDefaultNodeClickListener(nodeClickListener);
        mTreeView.setDefaultNodeLongClickListener(nodeLongClickListener);
        // Adds a new tree view to the container each time this runs; mHasLoadedOnce keeps that to
        // one successful load.
        containerView.addView(mTreeView.getView());

        // Restored only after the tree is built, since the saved string describes the tree's
        // nodes.
        if (mSavedInstanceState != null) {
            String state = mSavedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                mTreeView.restoreState(state);
            }
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) mBaseView.findViewById(R.id.title_bar);
        titleBar.setDelegate(new TitleBar.TitleBarDelegate() {
            @Override
            public void onLeftClick(CheckedTextView checkedTextView) {
            }

            @Override
            public void onRightClick(CheckedTextView checkedTextView) {
                Intent intent = new Intent(mActivity, PracticeOtherActivity.class);
                mActivity.startActivity(intent);
            }
        });

        messageReminding = (ImageView) mBaseView.findViewById(R.id.message_reminding);
        mHomeReportView = (ScoreView) mBaseView.findViewById(R.id.home_report_view);
        mHomeReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserReportActivity.class);
                startActivity(intent);
            }
        });

        mBaseView.findViewById(R.id.home_quick_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QuestionActivity.class);
                intent.putExtra("questionTypeName", "智能练习");
                mContext.startActivity(intent);
            }
        });

        mBaseView.findViewById(R.id.home_suite_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OldExamProvinceListActivtiy.class);
                mContext.startActivity(intent);
            }
        });

        mBaseView.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.switchMenu();
                messageReminding.setVisibility(View.GONE);
            }
        });
    }

    private void initTreeView(@Nullable Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        containerView = (ViewGroup) mBaseView.findViewById(R.id.container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTreeView != null) {
            // Saved under the same key setView reads back; nothing is saved if the tree was never
            // built.
            outState.putString("tState", mTreeView.getSaveState());
        }
    }

    @Override
    protected void lazyLoad() {
        // isVisible is the visibility flag inherited from BaseFragment.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not gated like lazyLoad, so the scores refresh on every resume; mNetwork already exists
        // because onCreateView runs before onResume.
        loadDataReport();
    }

    public void loadDataReport() {
        mNetwork.getUserDataRadar(new userDataRadarListener(), new errorListener());
    }

    private void initProgressDialog() {
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(false);
        // The dialog cannot be dismissed by the user; only the response or error handler closes
        // it.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage(getResources().getString(R.string.progress_loading));
    }

    private void closeProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void setRadarData(List<Radar> dataList) {
        // Five slots, one per top-level id group; any slot with no radar entry stays 0.
        int[] scores = new int[5];
        for (Radar radar : dataList) {
            // Maps id 10000..19999 to slot 0 through 50000..59999 to slot 4, so id 30000 fills
            // slot 2. Any other id throws ArrayIndexOutOfBoundsException, and a repeated slot
            // keeps the last value.
            scores[radar.getId() / 10000 - 1] = radar.getValue();
        }
        mHomeReportView.setScores(scores);
    }

    private void loadData() {
        // Avoids calling show again when a load is retried while the dialog is still up.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
        mNetwork.getQuestionTypeList(new responseListener(), new errorListener());
    }

    public void messageRemindingGone() {
        if (messageReminding != null) {
            messageReminding.setVisibility(View.GONE);
        }
    }

    public void messageRemindingVisible() {
        if (messageReminding != null) {
            messageReminding.setVisibility(View.VISIBLE);
        }
    }

    private class responseListener implements Network.responseQuestionTypeListener {
        @Override
        public void onResponse(List<QuestionType> dataList) {
            closeProgressDialog();
            // Sorts in place before setView, whose grouping needs the items of each level next to
            // each other.
            Collections.sort(dataList, mQuestionTypeSort);
            setView(dataList);
            mHasLoadedOnce = true;
        }
    }

    private class errorListener implements Network.responseErrorListener {
        @Override
        public void onResponseError(int errorCode, String errorMessage) {
            closeProgressDialog();
            // Any other error only closes the dialog. This listener also serves the radar request,
            // where closing an unshown dialog does nothing.
            if (errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR) {
                MyApplication.getInstance().getSpUtil().setLoginStatus(false);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The same task-clearing restart as logout, after the login flag is reset.
                startActivity(intent);
            }
        }
    }

    private class userDataRadarListener implements Network.responseUserDataRadarListener {
        @Override
        public void onResponse(List<Radar> dataList) {
            setRadarData(dataList);
        }
    }
}
