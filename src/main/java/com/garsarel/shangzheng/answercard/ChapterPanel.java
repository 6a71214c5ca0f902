/*
 * Shows one chapter of an answer card as an optional clickable title above an AnswerCard grid,
 * with all content coming from a ChapterPanelDelegate. render asks the delegate for the chapter's
 * question count and hides the whole panel when it is zero. Otherwise it fills in the title and
 * installs an InnerAdapter. That adapter turns grid positions into card-wide question indexes by
 * adding the chapter's offset. A delegate must be set before render, because render calls it
 * first.
 */
package com.garsarel.shangzheng.answercard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.view.BaseLinearLayout;

public class ChapterPanel extends BaseLinearLayout {
    private AnswerCard answerCard;
    private TextView chapterTitle;

    private Context mContext;

    /**
     * Supplies titles, counts and per-question data to a ChapterPanel and receives its clicks;
     * question indexes it gets are card-wide, and chapter indexes are the ones passed to render.
     */
    public abstract static class ChapterPanelDelegate {
        /**
         * Registers this delegate on the panel, with the same effect as panel.setDelegate(this).
         */
        public void delegate(ChapterPanel panel) {
            panel.setDelegate(this);
        }

        public abstract boolean showChapterTitle();

        public abstract String getChapterTitle(int chapterIndex);

        public abstract int getQuestionCountInChapter(int chapterIndex);

        public abstract AnswerItem.AnswerItemData getAnswerItemData(int questionIndex);

        public abstract void onQuestionClicked(int questionIndex);

        public abstract void onChapterTitleClicked(int chapterIndex);

    }

    private ChapterPanelDelegate delegate;

    private int chapterTextColorId;

    private int chapterBackgroundColorId;
    /**
     * Chapter of the last render that showed a title; the title's click listener reads this field
     * at click time.
     */
    private int chapterIndex;

    public ChapterPanel(Context context, int titleHeight,int titleTextColor, int titleBAckgroundColor) {
        super(context);
        mContext = context;
        this.chapterTextColorId=titleTextColor;
        this.chapterBackgroundColorId=titleBAckgroundColor;
        // chapterTitle is assigned only in init, so this line relies on init having run inside
        // super(context).
        LayoutParams lp = (LayoutParams) this.chapterTitle.getLayoutParams();
        lp.height = titleHeight;
        applyTheme();

    }


    public ChapterPanel(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
    }

    public ChapterPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Maps grid positions within one chapter to card-wide question indexes before calling the
     * delegate.
     */
    private class InnerAdapter extends AnswerCardAdapter {
        private final int chapterIndex;
        private final int questionOffset;
        private final int numColumns;

        public InnerAdapter(int chapterIndex, int questionOffset, int numColumns) {
            super(mContext);
            this.chapterIndex = chapterIndex;
            this.questionOffset = questionOffset;
            this.numColumns = numColumns;
        }

        private int getArrayIndex(int position) {
            // Example: with questionOffset 20, position 3 becomes question 23.
            return questionOffset + position;
        }

        @Override
        public AnswerItem.AnswerItemData getAnswerItemData(int position) {
            int questionIndex = getArrayIndex(position);
            return delegate.getAnswerItemData(questionIndex);
        }

        @Override
        public int getCount() {
            // Asked of the delegate on every call rather than cached.
            return delegate.getQuestionCountInChapter(chapterIndex);
        }

        @Override
        public int numColumns() {
            return numColumns;
        }

        @Override
        public void onAnswerSelected(int position) {
            int questionIndex = getArrayIndex(position);
            delegate.onQuestionClicked(questionIndex);
        }
    }


    @Override
    public void applyTheme() {

        super.applyTheme();

    }

    @Override
    protected void init(Context context, LayoutInflater inflater,
                        AttributeSet attrs) {
        super.init(context, inflater, attrs);
        View rootView = inflater.inflate(R.layout.view_chapter_panel, this);
        setOrientation(LinearLayout.VERTICAL);
        answerCard = (AnswerCard) rootView.findViewById(R.id.answer_card);
        chapterTitle = (TextView) rootView.findViewById(R.id.text_chapter_title);
    }


    public void render(final int chapterIndex,
                       int questionOffset, int columnCount) {
        // With no questions the panel is hidden and no new adapter is set, so answerCard keeps any
        // adapter from an earlier render.
        if (this.delegate.getQuestionCountInChapter(chapterIndex) == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (delegate.showChapterTitle()) {
                chapterTitle.setVisibility(VISIBLE);
                chapterTitle.setText(delegate.getChapterTitle(chapterIndex));
                this.chapterIndex = chapterIndex;
                chapterTitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field, not the render argument, so it reports the chapter of
                        // the latest render that showed a title.
                        delegate.onChapterTitleClicked(ChapterPanel.this.chapterIndex);
                    }
                });
            } else {
                chapterTitle.setVisibility(GONE);
            }
            // A new adapter is built on each render; columnCount reaches the grid through
            // numColumns.
            InnerAdapter adapter = new InnerAdapter(chapterIndex, questionOffset, columnCount);
            answerCard.setAdapter(adapter);
        }
    }

    public void setDelegate(ChapterPanelDelegate delegate) {
        this.delegate = delegate;
    }
}
