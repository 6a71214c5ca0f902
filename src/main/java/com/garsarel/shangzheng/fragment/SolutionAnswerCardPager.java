/*
 * Shows a chapter-by-chapter answer card whose data and click handling all come from an
 * AnswerCardFragmentDelegate set by the host. onCreateView inflates the layout, shows the
 * delegate's title, binds an inner ChapterAnswerCardDelegate adapter to the card and renders it
 * with the chapter count and NUM_COLUMNS. lazyLoad renders again, but only once the view exists.
 * The adapter forwards every query and click to the outer delegate, except showChapterTitle, which
 * it answers from the fragment's own flag.
 */
package com.garsarel.shangzheng.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.answercard.Chapter;
import com.garsarel.shangzheng.answercard.ChapterAnswerCard;

import java.util.ArrayList;

/**
 * Shows the chapter answer card for a solution set. setDelegate must be called before the view is
 * created, because initView reads the title from the delegate right away; for a card the system
 * recreates, the host activity calls it again when the card is attached.
 */
public class SolutionAnswerCardPager extends BaseFragment {

    /**
     * Set true in onCreateView. Until then mChapterAnswerCard is null, so lazyLoad must not
     * render.
     */
    private boolean isPrepared = false;
    private TextView tipView;

    private Context mContext;
    private View mBaseView;
    /**
     * Passed as the column count to ChapterAnswerCard.render on every render.
     */
    private static final int NUM_COLUMNS = 5;

    private ChapterAnswerCard mChapterAnswerCard;

    private AnswerCardFragmentDelegate delegate;

    private boolean showChapterTitle = false;

    public SolutionAnswerCardPager() {
    }

    /**
     * The flag also goes into the arguments so that onCreate can restore it for an instance built
     * through the no-arg constructor, where the field would otherwise stay false.
     */
    public SolutionAnswerCardPager(boolean showChapterTitle) {
        this.showChapterTitle = showChapterTitle;
        Bundle arguments = new Bundle();
        arguments.putBoolean("showChapterTitle", showChapterTitle);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean returns false when the key is absent, which matches the field's default.
            showChapterTitle = getArguments().getBoolean("showChapterTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPrepared = true;
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_solution_answer_card, container, false);
        // initView must come first, because setView renders through the card that initView looks
        // up. Both read delegate, so it must already be set here.
        initView();
        setView();
        return mBaseView;
    }

    private void setView() {
        mChapterAnswerCard.render(delegate.getChapterCount(), NUM_COLUMNS);
    }

    private void initView() {
        tipView = (TextView) mBaseView.findViewById(R.id.text_name);
        tipView.setText(delegate.getAnswerCardTitle());

        mChapterAnswerCard = (ChapterAnswerCard) mBaseView.findViewById(R.id.chapter_answer_card);
        // Binds the adapter before setView renders the card.
        answerCardDelegate.delegate(mChapterAnswerCard);
    }

    @Override
    protected void lazyLoad() {
        // Skips rendering when called before onCreateView, since the card has not been looked up
        // yet.
        if (!isPrepared) {
            return;
        }
        setView();
    }

    /**
     * Forwards the card's questions to whichever delegate is current when each call is made, so a
     * later setDelegate takes effect without rebinding.
     */
    private ChapterAnswerCard.ChapterAnswerCardDelegate answerCardDelegate = new ChapterAnswerCard.ChapterAnswerCardDelegate() {
        @Override
        public AnswerItem.AnswerItemData getAnswerItemData(int position) {
            return delegate.getAnswerItemData(position);
        }

        @Override
        public String getChapterTitle(int chapterIndex) {
            return delegate.getChapterTitle(chapterIndex);
        }

        @Override
        public int getQuestionCountInChapter(int chapterIndex) {
            return delegate.getQuestionCountInChapter(chapterIndex);
        }

        @Override
        public void onQuestionClicked(int position) {
            delegate.onQuestionClicked(position);
        }

        @Override
        public boolean showChapterTitle() {
            return showChapterTitle;
        }

        @Override
        public void onChapterTitleClicked(int chapterIndex) {
            delegate.onChapterTitleClicked(chapterIndex);
        }
    };

    public void setDelegate(AnswerCardFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Subclasses supply the chapter list. The count, title and question count are all read from
     * getChapters(), so a chapterIndex outside 0..size-1 throws from ArrayList.get.
     */
    public static abstract class AnswerCardFragmentDelegate {
        /**
         * Lets a host attach itself with one call; it does the same as
         * answerCardPager.setDelegate(this).
         */
        public void delegate(SolutionAnswerCardPager answerCardPager) {
            answerCardPager.setDelegate(this);
        }

        public int getChapterCount() {
            return getChapters().size();
        }

        public String getChapterTitle(int chapterIndex) {
            Chapter chapter = getChapters().get(chapterIndex);
            return chapter.getName();
        }

        public int getQuestionCountInChapter(int chapterIndex) {
            Chapter chapter = getChapters().get(chapterIndex);
            return chapter.getQuestionCount();
        }

        public abstract String getAnswerCardTitle();

        public abstract AnswerItem.AnswerItemData getAnswerItemData(int index);

        public abstract ArrayList<Chapter> getChapters();

        public abstract void onQuestionClicked(int position);

        public abstract void onChapterTitleClicked(int chapterIndex);
    }

}
