/*
 * Lists favorited question types as a two-level tree. Each time the screen resumes it fetches the
 * list, sorts it with QuestionTypeSort and rebuilds the tree in containerView, or shows the empty
 * view when nothing comes back. Tapping a leaf opens SolutionActivity for that type.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garsarel.shangzheng.common.QuestionTypeSort;
import com.garsarel.shangzheng.data.QuestionType;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.treeview.holder.IconTreeItemHolder;
import com.garsarel.shangzheng.treeview.model.TreeNode;
import com.garsarel.shangzheng.treeview.view.AndroidTreeView;

import java.util.Collections;
import java.util.List;

public class CollectQuestionActivity extends BaseActivity {
    private static final String TAG = CollectQuestionActivity.class.getSimpleName();

    private ViewGroup containerView;
    private ViewGroup noQuestion;
    private AndroidTreeView mTreeView;
    private QuestionTypeSort mQuestionTypeSort;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collect_question);
        mQuestionTypeSort = new QuestionTypeSort();
        initView();
    }

    private void initView() {
        containerView = (ViewGroup) findViewById(R.id.container);
        noQuestion = (ViewGroup) findViewById(R.id.no_question);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than once in onCreate refreshes the list each time the user
        // returns to this screen.
        loadData();
    }

    private void loadData() {
        showProgressDialog(getResources().getString(R.string.progress_loading));
        mNetwork.getFavoriteQuestionTypeList(new responseListener(), new errorListener());
    }


    private void setView(List<QuestionType> dataList) {
        int preLevel = 0;
        // Clears the previous tree so that repeated loads don't stack one tree under another.
        containerView.removeAllViews();
        if (dataList.size() != 0) {
            noQuestion.setVisibility(View.GONE);

            TreeNode root = TreeNode.root();
            TreeNode parent = null;
            TreeNode child;
            // Items are grouped as consecutive runs with the same id / 10000, and the first item
            // of a run becomes the parent whatever its own id. Example: ids 10000, 10100, 10101,
            // 20000 give parent 10000 with child 10100; 10101 is skipped because 10101 % 100 is 1;
            // 20000 starts a new parent.
            for (QuestionType question : dataList) {
                // a new id / 10000 starts a top-level node; ids ending in 00 become its children
                int level = question.getId() / 10000;
                if (preLevel != level) {
                    preLevel = level;
                    // The label is the name, three spaces, the count and the R.string.dao suffix;
                    // getQuestionType later cuts it back at the first space.
                    parent = new TreeNode(
                            new IconTreeItemHolder.IconTreeItem(
                                    question.getId(),
                                    question.getName() + "   " + question.getCount() + getString(R.string.dao), 2));
                    root.addChild(parent);
                } else {
                    if (question.getId() % 100 == 0) {
                        child = new TreeNode(
                                new IconTreeItemHolder.IconTreeItem(
                                        question.getId(),
                                        question.getName() + "   " + question.getCount() + getString(R.string.dao), 2));
                        parent.addChild(child);
                    }
                }
            }

            mTreeView = new AndroidTreeView(this, root);
            mTreeView.setDefaultAnimation(true);
            mTreeView.setDefaultViewHolder(IconTreeItemHolder.class);
            mTreeView.setDefaultNodeClickListener(nodeClickListener);
            mTreeView.setDefaultNodeLongClickListener(nodeLongClickListener);
            containerView.addView(mTreeView.getView());
        } else {
            noQuestion.setVisibility(View.VISIBLE);
        }
    }

    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
            // A top-level node with no children is also a leaf, so it opens solutions too; a node
            // that has children does nothing in this listener.
            if (node.isLeaf()) {
                Intent intent = new Intent(CollectQuestionActivity.this, SolutionActivity.class);
                intent.putExtra("questionTypeName", getQuestionType(item.text));
                // item.id is the question type's own id, passed on as favoriteType.
                intent.putExtra("favoriteType", item.id);
                CollectQuestionActivity.this.startActivity(intent);
            }
        }
    };

    private TreeNode.TreeNodeLongClickListener nodeLongClickListener = new TreeNode.TreeNodeLongClickListener() {
        @Override
        public boolean onLongClick(TreeNode node, Object value) {
            // Returning true consumes the long press, so it has no effect.
            return true;
        }
    };

    private String getQuestionType(String string) {
        // Example: a label of "Name", three spaces, "3" and the suffix returns "Name"; a label
        // with no space is returned whole.
        int index = string.indexOf(" ");
        if (index != -1) {
            return string.substring(0, index);
        } else {
            return string;
        }
    }

    private class responseListener implements Network.responseFavoriteQuestionTypeListener {
        @Override
        public void onResponse(List<QuestionType> dataList) {
            closeProgressDialog();
            // setView groups consecutive items, so the order set here decides which item of each
            // run becomes the parent.
            Collections.sort(dataList, mQuestionTypeSort);
            setView(dataList);

        }
    }
}
