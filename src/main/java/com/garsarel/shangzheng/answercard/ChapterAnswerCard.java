/*
 * Vertical answer card made of one ChapterPanel per chapter. init reads the chapter-title height
 * and colors from the view's XML attributes. render reuses existing child panels or adds new ones,
 * gives each panel its chapter index and the global index of its first question, then removes
 * leftover panels. Panels reach the outer delegate through chapterPanelDelegate, which forwards
 * every call, so setDelegate must be called before render.
 */
package com.garsarel.shangzheng.answercard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.view.BaseLinearLayout;

/**
 * 
 * 带模块的答题卡
 * 继承BaseLinearLayout类
 */
public class ChapterAnswerCard extends BaseLinearLayout {
	private static final int DEFAULT_CHAPTER_HEIGHT = DensityUtil.dip2px(30);
	
	/**
	 * Title-row height in pixels and color resource ids, passed to every new ChapterPanel; they
	 * are read only once, in init.
	 */
	private int chapterHeight;
	private int chapterTextColorId;
	private int chapterBackgroundColorId;
 	
	private ChapterAnswerCardDelegate delegate; // 回调
	public ChapterAnswerCard(Context context) {
		super(context);
	}

	public ChapterAnswerCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChapterAnswerCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context, LayoutInflater inflater,AttributeSet attrs) {
		super.init(context, inflater, attrs);
		setOrientation(LinearLayout.VERTICAL); //方向为垂直的
		
		// 从主题列表中获取主题（自定义均此类似）
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChapterAnswerCard, 0, 0);
		// Falls back to 30dp and the default title color resources when the layout leaves these
		// attributes out.
		chapterHeight = (int)a.getDimension(R.styleable.ChapterAnswerCard_chapterHeight, DEFAULT_CHAPTER_HEIGHT);
		chapterTextColorId = a.getResourceId(R.styleable.ChapterAnswerCard_chapterTextColor, R.color.text_answer_card_chapter_title);
		chapterBackgroundColorId = a.getResourceId(R.styleable.ChapterAnswerCard_chapterBackground, R.color.bg_answer_card_chapter_title);
		a.recycle();
	}
	
	/*
	 * 绘制答题卡
	 */	
	public void render(int chapterCount, int numColumns){
		// After the loop, children from index chapterCount upward are removed from the end, so
		// rendering fewer chapters than before leaves no stale panels.
		int firstQuestionIndex = 0;
		for(int i = 0; i < chapterCount; i++){
			// Every child is assumed to be a ChapterPanel. Past the last existing child,
			// getChildAt returns null and a new panel is created.
			ChapterPanel panel = (ChapterPanel)getChildAt(i);
			if(panel == null){//为空则进行新建
				panel = new ChapterPanel(getContext(), chapterHeight, chapterTextColorId, chapterBackgroundColorId);
				addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)); //增加到View上
			}
			
			(chapterPanelDelegate).delegate(panel);
			/*绘制模块*/
			panel.render(i, firstQuestionIndex, numColumns);
			// Running offset of question indexes: chapters of 10, 15 and 5 questions make the
			// panels start at 0, 10 and 25.
			firstQuestionIndex += delegate.getQuestionCountInChapter(i);
		}
		
		// remove unnecessary views
		for(int i = getChildCount() - 1; i >= chapterCount; i--)
			removeViewAt(i);
	}
	
	// Delegate
	public void setDelegate(ChapterAnswerCardDelegate delegate) {
		this.delegate = delegate;
	}
	
	//模块接口
	public static abstract class ChapterAnswerCardDelegate {
		public abstract boolean showChapterTitle();
		public abstract String getChapterTitle(int index);
		public abstract void onChapterTitleClicked(int index);
		public abstract int getQuestionCountInChapter(int index);
		public abstract AnswerItem.AnswerItemData getAnswerItemData(int index);
		public abstract void onQuestionClicked(int index);
		
		public void delegate(ChapterAnswerCard card) {
			card.setDelegate(this);
		}
	}
	/**
	 * Reads the delegate field at each call, so it follows whichever delegate setDelegate
	 * installed last.
	 */
	private ChapterPanel.ChapterPanelDelegate chapterPanelDelegate = new ChapterPanel.ChapterPanelDelegate() {
		@Override
		public AnswerItem.AnswerItemData getAnswerItemData(int index) {
			return delegate.getAnswerItemData(index);
		}
		
		@Override
		public int getQuestionCountInChapter(int index) {
			return delegate.getQuestionCountInChapter(index);
		}

		@Override
		public String getChapterTitle(int index) {
			return delegate.getChapterTitle(index);
		}
		
		@Override
		public void onQuestionClicked(int index) {
			delegate.onQuestionClicked(index);
		}
		
		@Override
		public boolean showChapterTitle() {
			return delegate.showChapterTitle();
		}

		@Override
		public void onChapterTitleClicked(int index) {
			delegate.onChapterTitleClicked(index);
		}
	};
}
