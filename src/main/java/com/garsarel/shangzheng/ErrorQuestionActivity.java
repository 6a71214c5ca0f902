/*
 * Fetches the error-question type list each time the screen resumes, sorts it with
 * QuestionTypeSort, and shows it as a two-level tree, or the empty-state view if the list is
 * empty. Ids set the level: a change in id/10000 starts a top-level node, and later items in that
 * group with id%100 == 0 become its children. Tapping a leaf opens QuestionActivity for that type
 * with type 1.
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

public class ErrorQuestionActivity extends BaseActivity {
	
	@SuppressWarnings("unused")
	private static final String TAG = "ErrorQuestionActivity";
	
	private ViewGroup containerView;
	private ViewGroup noQuestion;
	
    private AndroidTreeView mTreeView;
    
    private QuestionTypeSort mQuestionTypeSort;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_error_question);
		
		mQuestionTypeSort = new QuestionTypeSort();
		
		initView();
	}
	
	private void initView() {
		containerView = (ViewGroup) findViewById(R.id.container);
		noQuestion = (ViewGroup) findViewById(R.id.no_question);
	}
	
	/**
	 * Reloads on every resume, so the tree is rebuilt each time the screen comes back to the
	 * foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		loadData();		
	}
	
	private void loadData() {
		
		showProgressDialog(getResources().getString(R.string.progress_loading));
		
		mNetwork.getErrorQuestionTypeList(new responseListener(), new errorListener());
	}
	
  	private void setView(List<QuestionType> arrayList) {
  		// Clearing first stops a reload from stacking a second tree under the first.
  		containerView.removeAllViews();
  		
  		if (arrayList.size() == 0) {
  			noQuestion.setVisibility(View.VISIBLE);
  			return;
  		}
  		
  		noQuestion.setVisibility(View.GONE);
  		
        TreeNode root = TreeNode.root();

        int typeLevel;
        int tempType = 0;
        TreeNode parentNode = null;
        
        for (QuestionType item : arrayList) {
        	// Example: sorted ids 10000, 10100, 10101, 20000. 10000 starts a top-level node
        	// (10000/10000 = 1), 10100 becomes its child, 10101 is skipped (10101%100 = 1), and
        	// 20000 starts a new top-level node. Items in a group must be contiguous, which the
        	// sort ensures.
        	typeLevel = item.getId()/10000;
        	if (tempType != typeLevel) {
				tempType = typeLevel;
	            // Label is the name, three spaces, then the count and the R.string.dao suffix;
	            // getQuestionType later cuts it at the first space to get the name back.
	            IconTreeItemHolder.IconTreeItem treeItem = new IconTreeItemHolder.IconTreeItem(item.getId(), item.getName() + "   " + item.getCount() + getString(R.string.dao), 1);
				parentNode = new TreeNode(treeItem);				
				root.addChild(parentNode);
				continue;
			}
        	
        	if (item.getId()%100 == 0) {
        		IconTreeItemHolder.IconTreeItem treeItem = new IconTreeItemHolder.IconTreeItem(item.getId(), item.getName() + "   " + item.getCount() + getString(R.string.dao), 1);
        		TreeNode childNode = new TreeNode(treeItem);
				parentNode.addChild(childNode);
			}
		}
    	
        mTreeView = new AndroidTreeView(this, root);
        mTreeView.setDefaultAnimation(true);
        mTreeView.setDefaultViewHolder(IconTreeItemHolder.class);
        mTreeView.setDefaultNodeClickListener(nodeClickListener);
        mTreeView.setDefaultNodeLongClickListener(nodeLongClickListener);

        containerView.addView(mTreeView.getView());
    }
  	
  	private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
		@Override
		public void onClick(TreeNode node, Object value) {
			
			IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
			// Only leaves open questions; a top-level node with no children is also a leaf.
			if (node.isLeaf()) {
				Intent intent = new Intent(ErrorQuestionActivity.this, QuestionActivity.class);
				intent.putExtra("type", 1); //错题
				intent.putExtra("questionTypeName", getQuestionType(item.text));
				intent.putExtra("questionType", item.id);
				startActivity(intent);
			}
		}
	};
	
	private TreeNode.TreeNodeLongClickListener nodeLongClickListener = new TreeNode.TreeNodeLongClickListener() {
		
		@Override
		public boolean onLongClick(TreeNode node, Object value) {
			// Long presses are consumed and do nothing.
			return true;
		}
	};
  	
  	/**
  	 * Returns the text before the first space, or the whole string if it has none; for example, a
  	 * label starting "Logic   12" gives "Logic".
  	 */
  	private String getQuestionType(String questionType) {
  		String result = questionType;
  		
  		int index = result.indexOf(" ");
  		
  		if (index != -1) {
			result = result.substring(0, index);
		}
  		
  		return result;
  	}
	
    private class responseListener implements Network.responseErrorQuestionTypeListener {

		@Override
		public void onResponse(List<QuestionType> list) {
			closeProgressDialog();
			
			// Sorts in place before building, because setView groups items by their order.
			Collections.sort(list , mQuestionTypeSort);
			
			setView(list);
		}
    	
    }
}
