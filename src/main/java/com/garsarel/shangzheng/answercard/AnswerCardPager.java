/*
 * Fragment that shows a titled ChapterAnswerCard with a commit button. The host supplies data and
 * handles events through an AnswerCardFragmentDelegate, and answerCardDelegate adapts it to the
 * card's delegate type. Queries go from the card through this pager to the host, and clicks come
 * back the same way. setDelegate must be called before the view is created, because initView and
 * setView read the delegate straight away.
 */
package com.garsarel.shangzheng.answercard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.fragment.BaseFragment;

import java.util.ArrayList;

public class AnswerCardPager extends BaseFragment {
	private Context mContext;
	private View mBaseView;
	private Button commitBtn;
	private static final int NUM_COLUMNS = 5;
	private TextView tipView; //答题卡模块名称
	private ChapterAnswerCard mChapterAnswerCard; //模式答题卡
	private AnswerCardFragmentDelegate delegate;
	
	// 标签
	private boolean isPrepared = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isPrepared = true;
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_question_answer_card, container, false);
		initView();
		setView();
		return mBaseView;
	}
	
	private void setView() {
		// Uses five columns per row. The card reuses its existing chapter panels, so calling this
		// again refreshes them in place.
		mChapterAnswerCard.render(delegate.getChapterCount(), NUM_COLUMNS);
	}

	@Override
	public void setTitle(String title) {
	}
	
	private void initView() {
		tipView = (TextView)mBaseView.findViewById(R.id.text_name);
		tipView.setText(delegate.getAnswerCardTitle());
		mChapterAnswerCard = (ChapterAnswerCard)mBaseView.findViewById(R.id.chapter_answer_card);
		commitBtn = (Button)mBaseView.findViewById(R.id.btn_commit);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onCommitButtonClicked();
			}
		});
		// Gives the card the adapter delegate. This must happen before setView, because render
		// asks the delegate for each chapter's question count.
		answerCardDelegate.delegate(mChapterAnswerCard);
	}
	
	@Override
	protected void lazyLoad() {
		if (isPrepared) {
			setView();
		}
	}
	
	// Delegate
		public void setDelegate(AnswerCardFragmentDelegate delegate) {
			this.delegate = delegate;
		}
		
		public static abstract class AnswerCardFragmentDelegate {
			public abstract String getAnswerCardTitle();
			public abstract boolean showChapterTitle();
			public abstract void onChapterTitleClicked(int chapterIndex);
			public abstract ArrayList<Chapter> getChapters();
			public abstract AnswerItem.AnswerItemData getAnswerItemData(int index);
			public abstract void onQuestionClicked(int index);
			public abstract void onCommitButtonClicked();
			
			// 自动实现
			public int getChapterCount() {
				return getChapters().size();
			}
			public String getChapterTitle(int index) {
				return getChapters().get(index).getName();
			}
			public int getQuestionCountInChapter(int index) {
				return getChapters().get(index).getQuestionCount();
			}
			public void delegate(AnswerCardPager pager) {
				pager.setDelegate(this);
			}
		}
		
		// Answer Card Delegate
		private ChapterAnswerCard.ChapterAnswerCardDelegate answerCardDelegate = new ChapterAnswerCard.ChapterAnswerCardDelegate() {
			@Override
			public int getQuestionCountInChapter(int index) {
				return delegate.getQuestionCountInChapter(index);
			}
			
			@Override
			public AnswerItem.AnswerItemData getAnswerItemData(int index) {
				return delegate.getAnswerItemData(index);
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
