/*
 * Keeps a tree of nodes linked both ways. addChild sets the child's parent pointer and appends it
 * to the list, so a node's depth comes from walking parents up to the root, and whether it is a
 * last child comes from the parent's list. The expanded flag is only stored here; the tree view
 * reads it, writes it, and shows or hides the children to match. The nested types let that view
 * build each row and report clicks.
 */
package com.garsarel.shangzheng.treeview.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree shown by AndroidTreeView. The root holds no value and is not shown; its
 * children are level 1, theirs level 2.
 */
public class TreeNode {
    /**
     * Null for the root. Set once here and then handed to listeners and row holders.
     */
    private final Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<TreeNode>();
    private boolean expanded;

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * Returns this rather than the child, so calls chain to add siblings:
     * root.addChild(a).addChild(b) puts both a and b under root.
     */
    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    /**
     * Returns the list itself, not a copy, so callers see later additions. A node added straight
     * through it gets no parent pointer.
     */
    public List<TreeNode> getChildren() {
        return children;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Counts steps up to the root: the root is 0, a child of the root is 1, and a child of that
     * child is 2.
     */
    public int getLevel() {
        int level = 0;
        for (TreeNode node = parent; node != null; node = node.parent) {
            level++;
        }
        return level;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isLastChild() {
        // Compares by identity with the parent's final entry. The root has no parent, so it is
        // never a last child.
        return parent != null && parent.children.get(parent.children.size() - 1) == this;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    public interface TreeNodeLongClickListener {
        boolean onLongClick(TreeNode node, Object value);
    }

    /**
     * Makes the row of one node. AndroidTreeView makes one holder per node through the (Context)
     * constructor, and calls toggle after the node has been expanded or collapsed.
     */
    public static abstract class BaseNodeViewHolder<E> {
        protected Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Does nothing by default. A subclass can override it to change its row when the node
         * opens or closes.
         */
        public void toggle(TreeNode node, boolean active) {
        }
    }
}
