/*
 * Builds the row view for one node of a two-level question tree and opens a question or solution
 * screen when the row's button is tapped. createNodeView picks between a plain layout and a report
 * layout (type 3) that also shows per-category statistics. It stores the node's views and data in
 * fields that the click listener and toggle read later, so toggle works only after createNodeView
 * has run on this holder. The connector icons and the arrow size depend on the node's level, its
 * expanded state and whether it is the last child.
 */
package com.garsarel.shangzheng.treeview.holder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsarel.shangzheng.QuestionActivity;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.SolutionActivity;
import com.garsarel.shangzheng.treeview.model.TreeNode;
import com.garsarel.shangzheng.utils.DensityUtil;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem>{
	private final String TAG = "IconTreeItemHolder";
    private View iconTop;
    private View iconBottom;
    private View iconAdd;
    private ImageView arrowView;
    private ImageView editBtn;
    private ViewGroup.LayoutParams mLayoutParams;
    private final int LEVEL_1_SIZE = 16;
    private final int LEVEL_2_SIZE = 12;
    private TextView tvValue;
    private int questionType;
    private Context mContext;
    private int type;

    public IconTreeItemHolder(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        
        View view;
        // Kept in a field because the click listener and toggle branch on it: 2 opens the solution
        // screen, 3 uses the report layout and the add icon, any other value opens the question
        // screen.
        type = value.type;
        if (type == 3) {
        	view = inflater.inflate(R.layout.layout_icon_report, null, false);
        	//分类成绩
        	TextView tvClassifyScore = (TextView) view.findViewById(R.id.tv_classify_score);
        	// Formats correct as a percentage cut, not rounded, to one decimal: correct 0.125
        	// gives "12.5", and 0.5 gives "50.0", where the point's index 2 plus 2 keeps the
        	// substring "50.0". The end index is clamped to the string length.
        	String score = value.correct*100+"";
        	int index = score.indexOf(".");
        	if(index > -1) {
        		index += 2;
        		if (index > score.length())
        			index = score.length();
        		score = score.substring(0, index);
        	}
        	tvClassifyScore.setText("共"+value.count+"题，"+"答对"+value.respondenceCount+"题，正确率"+score+"%，用时"+value.time+"秒");
        } else {
        	view = inflater.inflate(R.layout.layout_icon_node, null, false);
        }
        
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);
        // The item's id is sent to the next screen as the favourite type or the question type.
        questionType = value.id;
        
        iconBottom = view.findViewById(R.id.icon_bottom);
        iconTop = view.findViewById(R.id.icon_top);
        iconAdd = view.findViewById(R.id.icon_add);
        arrowView = (ImageView) view.findViewById(R.id.arrow_icon);
        // Saved so setImageSize can resize the arrow on later toggles without looking it up again.
        mLayoutParams = arrowView.getLayoutParams();
        
        editBtn = (ImageView) view.findViewById(R.id.btn);
        
        // 根据类型显示不同的图片
        if (type == 2) {
			editBtn.setImageResource(R.drawable.icon_question_show);
		} else {
			editBtn.setImageResource(R.drawable.icon_question_edit);
		}
        
        // The listener reads the holder's fields when the button is tapped, not values captured at
        // creation.
        editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == 2) {
					Intent intent = new Intent(mContext, SolutionActivity.class);
					intent.putExtra("favoriteType", questionType);
					intent.putExtra("questionTypeName", getQuestionType(tvValue.getText().toString()));
		            mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, QuestionActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("questionTypeName", getQuestionType(tvValue.getText().toString()));
			        intent.putExtra("questionType", questionType);
			        mContext.startActivity(intent);
				}
			}
		});
        
        // The layout steps below are the same as in toggle, so both must be changed together.
        setImageSize(node.getLevel());
        // Level 1 shows the lower connector only while expanded; level 2 always shows the upper
        // one and hides the lower one for the last child. iconAdd exists only in the report
        // layout, so it is touched only for type 3.
        switch (node.getLevel()) {
			case 1:
				if(node.isExpanded()){
					iconTop.setVisibility(View.INVISIBLE);
					iconBottom.setVisibility(View.VISIBLE);
					if (type == 3) {
						iconAdd.setVisibility(View.VISIBLE);
					}
				}else{
					iconTop.setVisibility(View.INVISIBLE);
					iconBottom.setVisibility(View.INVISIBLE);
					if (type == 3) {
						iconAdd.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case 2:
				iconTop.setVisibility(View.VISIBLE);
				if(node.isLastChild()){
					iconBottom.setVisibility(View.INVISIBLE);
					if (type == 3) {
						iconAdd.setVisibility(View.INVISIBLE);
					}
				}else{
					iconBottom.setVisibility(View.VISIBLE);
					if (type == 3) {
						iconAdd.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
		}
        
        //如果是叶子结点，则该结点没有展开折叠箭头，所以使用固定图片
        if (node.isLeaf())
        	arrowView.setImageResource(R.drawable.tree_indicator_3);
        return view;
    }
    
    // 取名称中第一个空格之前的部分
    private String getQuestionType(String name) {
    	// A name with no space is returned unchanged.
    	int index = name.indexOf(" ");
    	return index != -1 ? name.substring(0, index) : name;
    }
    
    /**
     * Level 1 gets 16 dp and level 2 gets 12 dp, both converted to pixels; any other level gets 0,
     * which shrinks the arrow to nothing.
     */
    private void setImageSize(int level) {
    	int size = 0;
		if(level == 1) {
        	size = DensityUtil.dip2px(LEVEL_1_SIZE);
        } else if(level == 2) {
        	size = DensityUtil.dip2px(LEVEL_2_SIZE);
        }
		mLayoutParams.height = size;
	    mLayoutParams.width = size;
	    arrowView.setLayoutParams(mLayoutParams);
    }

    @Override
    public void toggle(TreeNode node, boolean active) {
    	setImageSize(node.getLevel());
    	switch (node.getLevel()) {
			case 1:
				if(node.isExpanded()){
					iconTop.setVisibility(View.INVISIBLE);
					iconBottom.setVisibility(View.VISIBLE);
					if (type == 3) {
						iconAdd.setVisibility(View.VISIBLE);
					}
				}else{
					iconTop.setVisibility(View.INVISIBLE);
					iconBottom.setVisibility(View.INVISIBLE);
					if (type == 3) {
						iconAdd.setVisibility(View.INVISIBLE);
					}
				}
				arrowView.setImageResource(active ? R.drawable.tree_indicator_expand_1 : R.drawable.tree_indicator_fold_1);
				break;
			case 2:
				iconTop.setVisibility(View.VISIBLE);
				if(node.isLastChild()){
					iconBottom.setVisibility(View.INVISIBLE);
					if (type == 3) {
						iconAdd.setVisibility(View.INVISIBLE);
					}
				}else{
					iconBottom.setVisibility(View.VISIBLE);
					if (type == 3) {
						iconAdd.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
		}
    }
    
    /**
     * Row data. The three-argument constructor leaves the report fields at zero, so the statistics
     * line reads 0 for them.
     */
    public static class IconTreeItem {
        public int id;
        public String text;
        public int type;
        public int count;
        public int respondenceCount;
        public float correct;
        public int time;
        
        public IconTreeItem(int id, String text, int type) {
            this.id = id;
            this.text = text;
            this.type = type;
        }
        
        public IconTreeItem(String text, int id, int type, int count, int respondenceCount, float correct, int time) {
        	this.text = text;
        	this.id = id;
        	this.type = type;
        	this.count = count;
        	this.respondenceCount = respondenceCount;
        	this.correct = correct;
        	this.time = time;
        }
    }
}
