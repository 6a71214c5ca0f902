/*
 * Builds a small tree in AndroidTreeView with a view holder that labels each row with its value,
 * level and last-child mark and records every toggle. The tests check that clicks open and shut
 * inner nodes, that every click and long click reaches the default listeners, and that a saved
 * state string restores the same expanded nodes on a fresh tree. Rows are looked up by value in
 * the holder's static map, and whether a row is shown tells whether its branch is open.
 */
package com.garsarel.shangzheng.treeview.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.treeview.model.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidTreeViewTest {

    /** Shows "value level n [last]" and records each toggle, as IconTreeItemHolder reads them. */
    public static class TextHolder extends TreeNode.BaseNodeViewHolder<String> {
        /**
         * Static because the tree view is given only the class, so the test holds no reference to
         * the holders it makes; setUp clears both maps before each test.
         */
        static Map<String, TextView> rows = new HashMap<String, TextView>();
        static List<String> toggles = new ArrayList<String>();

        public TextHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, String value) {
            TextView view = new TextView(context);
            view.setText(value + " level " + node.getLevel() + (node.isLastChild() ? " last" : ""));
            rows.put(value, view);
            return view;
        }

        @Override
        public void toggle(TreeNode node, boolean active) {
            // The suffix marks a toggle whose active flag disagrees with isExpanded, so the
            // expected lists, which have no suffix, also show the node's state already matches
            // when toggle is called.
            toggles.add(node.getValue() + (active ? " open" : " shut")
                    + (node.isExpanded() == active ? "" : " (node out of step)"));
        }
    }

    private Activity activity;
    private List<String> clicks = new ArrayList<String>();
    private List<String> longClicks = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextHolder.rows.clear();
        TextHolder.toggles.clear();
    }

    /** A (a1, a2 (x)), B (b1) */
    private AndroidTreeView showTree() {
        TreeNode root = TreeNode.root();
        TreeNode a = new TreeNode("A");
        TreeNode a2 = new TreeNode("a2");
        TreeNode b = new TreeNode("B");
        // B ends up at level 1, as the assertions show, so addChild returns the node it was called
        // on and the chained call adds both A and B to the root.
        root.addChild(a).addChild(b);
        a.addChild(new TreeNode("a1")).addChild(a2);
        a2.addChild(new TreeNode("x"));
        b.addChild(new TreeNode("b1"));
        AndroidTreeView treeView = new AndroidTreeView(activity, root);
        treeView.setDefaultAnimation(true);
        treeView.setDefaultViewHolder(TextHolder.class);
        treeView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                // Adds leaf for nodes without children, so the list shows which clicks landed on
                // leaves.
                clicks.add(value + (node.isLeaf() ? " leaf" : ""));
            }
        });
        treeView.setDefaultNodeLongClickListener(new TreeNode.TreeNodeLongClickListener() {
            @Override
            public boolean onLongClick(TreeNode node, Object value) {
                longClicks.add((String) value);
                // Returning true marks the long click as handled, and performLongClick passes that
                // result back to the assertion below.
                return true;
            }
        });
        activity.setContentView(treeView.getView());
        return treeView;
    }

    private boolean shown(String value) {
        return TextHolder.rows.get(value).isShown();
    }

    @Test
    public void clickOpensAndShutsInnerNodesAndHandsEveryNodeToTheListener() {
        showTree();
        assertEquals("A level 1", TextHolder.rows.get("A").getText().toString());
        assertEquals("B level 1 last", TextHolder.rows.get("B").getText().toString());
        assertEquals("a1 level 2", TextHolder.rows.get("a1").getText().toString());
        assertEquals("a2 level 2 last", TextHolder.rows.get("a2").getText().toString());
        assertTrue(shown("A"));
        assertFalse(shown("a1"));

        TextHolder.rows.get("A").performClick();
        assertTrue(shown("a1"));
        assertTrue(shown("a2"));
        assertFalse(shown("x"));
        assertFalse(shown("b1"));

        // A click on leaf a1 reaches the listener but toggles nothing: the toggles list holds only
        // A's two entries.
        TextHolder.rows.get("a1").performClick();
        assertTrue(TextHolder.rows.get("a1").performLongClick());

        TextHolder.rows.get("A").performClick();
        assertFalse(shown("a1"));

        assertEquals(Arrays.asList("A open", "A shut"), TextHolder.toggles);
        assertEquals(Arrays.asList("A", "a1 leaf", "A"), clicks);
        assertEquals(Arrays.asList("a1"), longClicks);
    }

    @Test
    public void expandedNodesComeBackFromTheSavedState() {
        AndroidTreeView before = showTree();
        TextHolder.rows.get("A").performClick();
        TextHolder.rows.get("a2").performClick();
        String state = before.getSaveState();

        // The second tree replaces the content view, and its rows overwrite the first tree's
        // entries in rows, so later lookups find the new tree.
        AndroidTreeView after = showTree();
        // B is opened first so that restoring must also shut a node missing from the state, which
        // shows as B shut at the head of the expected toggles.
        TextHolder.rows.get("B").performClick();
        TextHolder.toggles.clear();
        after.restoreState(state);

        assertTrue(shown("a1"));
        assertTrue(shown("x"));
        assertFalse(shown("b1"));
        assertEquals(Arrays.asList("B shut", "A open", "a2 open"), TextHolder.toggles);
        assertEquals(state, after.getSaveState());
    }
}
