/*
 * Builds a nested view from a TreeNode tree and keeps it in step with each node's expanded flag.
 * getView builds every level at once. Each node gets a vertical block that holds its row, made by
 * a fresh holder of the set class, and a block of its children that is visible or gone according
 * to the flag. Holders and children blocks are stored per node, so later expands and collapses,
 * whether from clicks or from restoreState, change visibility without rebuilding.
 * setDefaultViewHolder must be called before getView.
 */
package com.garsarel.shangzheng.treeview.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garsarel.shangzheng.treeview.model.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the nodes under a root as rows, each node's children in a block under its row that is
 * shown only while the node is expanded. A click on a row toggles an inner node and is then passed
 * to the click listener for every node.
 */
public class AndroidTreeView {
    private final Context mContext;
    private final TreeNode mRoot;
    /**
     * Read while each block is built, so it only affects blocks built after it is set.
     */
    private boolean mAnimation;
    private Class<? extends TreeNode.BaseNodeViewHolder> mViewHolderClass;
    private TreeNode.TreeNodeClickListener mClickListener;
    private TreeNode.TreeNodeLongClickListener mLongClickListener;
    // the holder and the children block of each node, once getView has built them
    private final Map<TreeNode, TreeNode.BaseNodeViewHolder> mHolders = new HashMap<TreeNode, TreeNode.BaseNodeViewHolder>();
    private final Map<TreeNode, ViewGroup> mChildViews = new HashMap<TreeNode, ViewGroup>();

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public void setDefaultAnimation(boolean animation) {
        mAnimation = animation;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolderClass) {
        mViewHolderClass = viewHolderClass;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        mClickListener = listener;
    }

    public void setDefaultNodeLongClickListener(TreeNode.TreeNodeLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Each call builds a fresh set of views and replaces the stored holders and blocks, so only
     * the views from the latest call follow later expands.
     */
    public View getView() {
        return childrenView(mRoot);
    }

    /**
     * No row is ever made for the root, only for its children, and each child recurses into its
     * own children. The whole tree is built, collapsed nodes included.
     */
    private ViewGroup childrenView(TreeNode parent) {
        LinearLayout view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.VERTICAL);
        if (mAnimation) {
            view.setLayoutTransition(new LayoutTransition());
        }
        for (TreeNode child : parent.getChildren()) {
            view.addView(nodeView(child));
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    private View nodeView(final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder;
        try {
            // Needs a public constructor that takes only a Context. A null or missing class, a
            // missing constructor, or one that throws all end in the RuntimeException below.
            holder = mViewHolderClass.getConstructor(Context.class).newInstance(mContext);
        } catch (Exception e) {
            throw new RuntimeException("cannot make " + mViewHolderClass, e);
        }
        View row = holder.createNodeView(node, node.getValue());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A leaf has nothing to show, so a click on it only reaches the listener. On an
                // inner node the toggle happens first, so the listener sees the new state.
                if (!node.isLeaf()) {
                    setExpanded(node, !node.isExpanded());
                }
                if (mClickListener != null) {
                    mClickListener.onClick(node, node.getValue());
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when there is no listener leaves the press unhandled, so the row
                // treats it as an ordinary press.
                return mLongClickListener != null && mLongClickListener.onLongClick(node, node.getValue());
            }
        });

        LinearLayout view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(row);
        ViewGroup children = childrenView(node);
        // Children start shown or hidden according to the flag the node already has, so a tree
        // expanded before getView opens expanded.
        children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
        view.addView(children);
        mHolders.put(node, holder);
        mChildViews.put(node, children);
        return view;
    }

    /**
     * Always stores the flag. Only nodes whose views have been built get their block and holder
     * updated, so this also works on a tree before getView.
     */
    private void setExpanded(TreeNode node, boolean expanded) {
        node.setExpanded(expanded);
        ViewGroup children = mChildViews.get(node);
        if (children != null) {
            children.setVisibility(expanded ? View.VISIBLE : View.GONE);
            // Runs after the visibility change, so the holder sees its block already shown or
            // hidden.
            mHolders.get(node).toggle(node, expanded);
        }
    }

    /**
     * The expanded nodes, each as the path of child indexes from the root joined by ':', joined by
     * ';'; e.g. "1;1:0" when the second top node and its first child are expanded.
     */
    public String getSaveState() {
        // The walk is depth first with parents before children, so paths come out in the order the
        // rows appear. With nothing expanded the result is an empty string.
        List<String> paths = new ArrayList<String>();
        collectExpanded(mRoot, "", paths);
        return TextUtils.join(";", paths);
    }

    /**
     * Recurses into collapsed nodes too, so an expanded node under a collapsed one is still
     * recorded. For example, prefix "1:" with the first child expanded adds "1:0".
     */
    private void collectExpanded(TreeNode parent, String prefix, List<String> paths) {
        List<TreeNode> children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            TreeNode child = children.get(i);
            String path = prefix + i;
            if (child.isExpanded()) {
                paths.add(path);
            }
            collectExpanded(child, path + ":", paths);
        }
    }

    /**
     * Expands the nodes a getSaveState string names and collapses all others. Paths the tree no
     * longer has are skipped.
     */
    public void restoreState(String state) {
        // Clearing first makes the result depend only on the string, not on what was open before.
        collapseAll(mRoot);
        // Each path is followed from the root one index at a time. A part that is not a whole
        // number makes parseInt throw.
        for (String path : state.split(";")) {
            TreeNode node = mRoot;
            for (String index : path.split(":")) {
                int i = Integer.parseInt(index);
                // An index past the end drops the whole path. For example, 3 on a node with three
                // children.
                if (i >= node.getChildren().size()) {
                    node = null;
                    break;
                }
                node = node.getChildren().get(i);
            }
            // A leaf named in the state stays collapsed, just as a click could not open it.
            if (node != null && node != mRoot && !node.isLeaf()) {
                setExpanded(node, true);
            }
        }
    }

    /**
     * Visits every node, not only expanded ones, because an expanded node may sit under a
     * collapsed parent.
     */
    private void collapseAll(TreeNode parent) {
        for (TreeNode child : parent.getChildren()) {
            if (child.isExpanded()) {
                setExpanded(child, false);
            }
            collapseAll(child);
        }
    }
}
