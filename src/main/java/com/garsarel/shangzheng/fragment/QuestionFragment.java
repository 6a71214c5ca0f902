/*
 * Builds the practice home screen: a score chart, two shortcut tiles and an expandable tree of
 * question categories fetched from the server. onCreateView prepares the dialog, tiles and tree
 * container, then lazyLoad asks for the category list. responseListener sorts that list and
 * setView turns it into the tree, restoring any saved expansion state. The chart is refetched on
 * every onResume through a separate radar request. Both requests share errorListener, which closes
 * the dialog and sends the user to login when the session has expired.
 */
package com.garsarel.shangzheng.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.OldExamProvinceListActivtiy;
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

import java.util.Collections;
import java.util.List;

public class QuestionFragment extends BaseFragment {

    private Context             mContext;
    private Network             mNetwork;

    private ProgressDialog      pDialog;
    private QuestionTypeSort    mQuestionTypeSort;
    private AndroidTreeView     mTreeView;
    private View                mBaseView;
    private ViewGroup           containerView;
    private Bundle              mSavedInstanceState;
    private ScoreView           mHomeReportView;


    private RelativeLayout      mHomeQuickView;
    private RelativeLayout      mHomeSuiteQuestion;

    /**
     * isPrepared turns true once the view exists. mHasLoadedOnce turns true only after a
     * successful category response, so a failed load is retried by a later lazyLoad.
     */
    private boolean             isPrepared      = false;
    private boolean             mHasLoadedOnce  = false;


    /**
     * Order matters: the progress dialog must exist before lazyLoad calls loadData, and
     * initTreeView must have stored the container and saved bundle before the category response
     * reaches setView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isPrepared = true;
        mQuestionTypeSort = new QuestionTypeSort();

        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_question, null, false);
        mNetwork = new Network();

        initProgressDialog();
        initView();
        initTreeView(savedInstanceState);
        lazyLoad();
        return mBaseView;
    }

    /**
     * Builds a three-level tree whose path is encoded in the id's digits: id / 10000 is the top
     * level and id / 100 % 100 the second. For example, 10000 opens top node 1. Then 10100 keeps
     * the top but changes the second level, so it becomes a child of that node. Next 10101 repeats
     * both, so it becomes a leaf under 10100. Finally 20000 changes the top and resets the
     * second-level tracker. The list must therefore be sorted with parents first, as
     * responseListener does.
     */
    private void setView(List<QuestionType> dataList) {

        TreeNode root = TreeNode.root();

        int currentTypeLevel1 = 0;
        int currentTypeLevel2 = 0;

        TreeNode questionType1 = null;
        TreeNode questionType2 = null;
        TreeNode questionType3 = null;

        for (QuestionType question : dataList) {

            int typeLevel1 = question.getId() / 10000;
            int typeLevel2 = question.getId() / 100 % 100;

            if (currentTypeLevel1 != typeLevel1) {

                currentTypeLevel1 = typeLevel1;
                currentTypeLevel2 = 0;
                questionType1 = new TreeNode(new IconTreeItemHolder.IconTreeItem(question.getId(), question.getName(), 0));
                root.addChild(questionType1);

            } else {

                if (currentTypeLevel2 != typeLevel2) {
                    currentTypeLevel2 = typeLevel2;
                    questionType2 = new TreeNode(new IconTreeItemHolder.IconTreeItem(question.getId(), question.getName(), 0));
                    questionType1.addChild(questionType2);
                } else {
                    questionType3 = new TreeNode(new IconTreeItemHolder.IconTreeItem(question.getId(), question.getName(), 0));
                    questionType2.addChild(questionType3);

                }

            }

        }

        mTreeView = new AndroidTreeView(getActivity(), root);
        mTreeView.setDefaultAnimation(true);
        mTreeView.setDefaultViewHolder(IconTreeItemHolder.class);
        mTreeView.setDefaultNodeClickListener(nodeClickListener);
        mTreeView.setDefaultNodeLongClickListener(nodeLongClickListener);

        containerView.addView(mTreeView.getView());

        // The bundle was kept in a field because the expansion state can only be restored once the
        // tree has been rebuilt from fresh data.
        if (mSavedInstanceState != null) {
            String state = mSavedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                mTreeView.restoreState(state);
            }
        }

    }

    /**
     * The chart opens the user report, and the quick tile opens QuestionActivity with a fixed type
     * name but no questionType extra. The suite tile opens the past-exam province list.
     */
    private void initView() {

        mHomeReportView = (ScoreView) mBaseView.findViewById(R.id.home_report_view);
        mHomeReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, UserReportActivity.class);
                startActivity(intent);

            }
        });

        mHomeQuickView = (RelativeLayout) mBaseView.findViewById(R.id.home_quick_view);
        mHomeQuickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, QuestionActivity.class);
                intent.putExtra("questionTypeName", "智能练习");
                mContext.startActivity(intent);

            }
        });

        mHomeSuiteQuestion = (RelativeLayout) mBaseView.findViewById(R.id.home_suite_view);
        mHomeSuiteQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, OldExamProvinceListActivtiy.class);
                mContext.startActivity(intent);

            }
        });

    }

    private void initTreeView(@Nullable Bundle savedInstanceState) {

        mSavedInstanceState = savedInstanceState;
        containerView = (ViewGroup) mBaseView.findViewById(R.id.container);

    }

    /**
     * Saves expansion state under "tState", the key setView reads back. It is skipped while the
     * tree has not been built yet.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mTreeView!=null)
            outState.putString("tState", mTreeView.getSaveState());
    }

    /**
     * Requests categories only when the view exists, the fragment is visible (isVisible comes from
     * BaseFragment) and no load has succeeded yet.
     */
    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            if (!mHasLoadedOnce) {
                loadData();

            }
        }
    }

    /**
     * The chart is refetched on each resume, without showing the progress dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDataReport();
    }

    private void loadDataReport() {
        mNetwork.getUserDataRadar(new userDataRadarListener(), new errorListener());
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so it stays up until a listener
     * closes it.
     */
    private void initProgressDialog() {

        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage(getResources().getString(R.string.progress_loading));

    }

    /**
     * Does nothing when the dialog is hidden, which lets errorListener call it for the radar
     * request too.
     */
    private void closeProgressDialog() {

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

    }

    /**
     * Places each entry in one of five chart slots by its top-level id: id / 10000 of 1 to 5 gives
     * slots 0 to 4, so 30205 fills slot 2. Slots without an entry stay 0, and a later entry for
     * the same slot overwrites an earlier one.
     */
    private void setRadarData(List<Radar> dataList) {

        int[] scores = new int[5];

        for (Radar radar : dataList) {
            scores[radar.getId() / 10000 - 1] = radar.getValue();
        }

        mHomeReportView.setScores(scores);
    }

    private void loadData() {

        if (!pDialog.isShowing()) {
            pDialog.show();
        }
        mNetwork.getQuestionTypeList(new responseListener(), new errorListener());
    }

    /**
     * Only the session error logs the user out. It clears the stored login flag and starts
     * LoginActivity with NEW_TASK | CLEAR_TASK, which drops the current task's activities. Any
     * other error only closes the dialog.
     */
    private class errorListener implements Network.responseErrorListener {

        @Override
        public void onResponseError(int errorCode, String errorMsg) {

            closeProgressDialog();

            if (errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR) {
                MyApplication.getInstance().getSpUtil().setLoginStatus(false);

                Intent intent = new Intent(QuestionFragment.this.mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Sorting with QuestionTypeSort gives setView its required parent-first order. mHasLoadedOnce
     * is set last, so later lazyLoad calls skip the request.
     */
    private class responseListener implements Network.responseQuestionTypeListener {

        @Override
        public void onResponse(List<QuestionType> dataList) {

            closeProgressDialog();
            Collections.sort(dataList, mQuestionTypeSort);
            setView(dataList);
            mHasLoadedOnce = true;

        }
    }

    private class userDataRadarListener implements Network.responseUserDataRadarListener {

        @Override
        public void onResponse(List<Radar> dataList) {

            setRadarData(dataList);

        }
    }

    /**
     * Only leaves start practice, passing the node's label and id as questionTypeName and
     * questionType.
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {

        @Override
        public void onClick(TreeNode node, Object value) {
            IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
            if (node.isLeaf()) {
                Intent intent = new Intent(mContext, QuestionActivity.class);
                intent.putExtra("questionTypeName", item.text);
                intent.putExtra("questionType", item.id);
                mContext.startActivity(intent);
            }

        }
    };

    /**
     * Returns true, which reports every long press as handled while doing nothing else.
     */
    private TreeNode.TreeNodeLongClickListener nodeLongClickListener = new TreeNode.TreeNodeLongClickListener() {
        @Override
        public boolean onLongClick(TreeNode node, Object value) {
            return true;
        }
    };

}
