/*
 * Shows worked solutions for an exercise's questions, or for favorited questions, as one ViewPager
 * page per question followed by a final answer-card page. loadData reads the launch extras and
 * asks the network for either the favorite list or the exercise's solutions. Each result listener
 * replaces mQuestionList and calls setViewPager, which filters questions by submitted-answer
 * status, builds pages, answer items and chapters, and installs the adapter. The page-change
 * listener keeps the current page, previous page and current question in step, and the question
 * bar's answer-card, back and collect buttons act on that state. Favoriting posts a toggle flag,
 * and the local favor value flips only in the success callback.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.answercard.Chapter;
import com.garsarel.shangzheng.data.CommitQuestionData;
import com.garsarel.shangzheng.data.QuestionChapter;
import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.data.QuestionSolution;
import com.garsarel.shangzheng.fragment.SolutionAnswerCardPager;
import com.garsarel.shangzheng.fragment.SolutionPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.QuestionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorQuestionSolutionActivity extends BaseActivity{
    private static final String TAG = "SolutionActivity";

    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragAdapter adapter;
    private int mExercisesId;
    private QuestionBar mQuestionBar;
    private int mCurrentQuestionPager = 0;
    /**
     * Page left by the last page change, so the answer-card button and back can return to it.
     */
    private int mPreQuestionPager = 0;
    /**
     * Page position of the answer card, equal to the number of question pages; it stays 0 until
     * data has loaded.
     */
    private int ANSWER_CARD_INDEX;
    private SolutionAnswerCardPager mAnswerCardPager;

    private QuestionSolution mCurrentQuestion;

    private String questionTypeName;
    private int favoriteType;     //是否是收藏做题
    private int questionIndex;     //从第几题开始做题

    // 试卷的章节信息
    private ArrayList<AnswerItem.AnswerItemSolutionData> answerItemData = new ArrayList<>();
    private ArrayList<Chapter> mChapter = new ArrayList<>();
    private ArrayList<QuestionSolution> mQuestionList = new ArrayList<QuestionSolution>();
    private ArrayList<CommitQuestionData>  mCommitQuestionList;
    private int questionTotalNumber = 0;
    private boolean showChapterTitle;
    /**
     * Number of question pages built by setViewPager, which is also the answer card's page
     * position.
     */
    private int mQuestionCount = 0;

    /**
     * Feeds the answer card from this activity's chapter and answer-item lists, and turns a tap on
     * a card cell into a page jump.
     */
    private SolutionAnswerCardPager.AnswerCardFragmentDelegate answerCardDelegate = new SolutionAnswerCardPager.AnswerCardFragmentDelegate() {
        @Override
        public ArrayList<Chapter> getChapters(){
            return mChapter;
        }

        @Override
        public String getAnswerCardTitle() {
            return questionTypeName;
        }

        @Override
        public AnswerItem.AnswerItemData getAnswerItemData(int position) {
            // Clamps positions past the end to the last item; this needs at least one answer item,
            // or get(-1) throws.
            if (position >= answerItemData.size()) {
                position = answerItemData.size() - 1;
            }
            return answerItemData.get(position);
        }

        @Override
        public void onQuestionClicked(int position) {
            // The position is used as a page position, and answer items are added in page order,
            // so the cell maps straight to its page.
            setCurrentQuestionPager(position);
        }

        @Override
        public void onChapterTitleClicked(int position) {
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_solution);
        initView();
        initViewPager();
        loadData();
    }

    /**
     * The answer card that the system recreates with this screen gets its delegate again here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SolutionAnswerCardPager) {
            answerCardDelegate.delegate((SolutionAnswerCardPager) fragment);
        }
    }

    public class FragAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments; // 每个Fragment对应一个Page

        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // 返回每个Page的Fragment
            return fragments.get(position%fragments.size());
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Request body holding only the exercise id; loadData reads mExercisesId from the intent
     * before this is called.
     */
    private JSONObject getExercisesJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("e_id", mExercisesId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }

    private void loadData() {
        showProgressDialog(getResources().getString(R.string.progress_loading));
        Intent extraIntent = getIntent();
        mExercisesId = extraIntent.getIntExtra("exercisesId", 0);
        questionTypeName = extraIntent.getStringExtra("questionTypeName");
        favoriteType = extraIntent.getIntExtra("favoriteType",0);
        questionIndex = extraIntent.getIntExtra("questionIndex",0);
        showChapterTitle = extraIntent.getBooleanExtra("showChapterTitle", false);

        showProgressDialog(getResources().getString(R.string.progress_loading));
        // A nonzero favoriteType selects favorite mode; mCommitQuestionList is then never loaded
        // and stays null, so every question there has no submitted answer.
        if(favoriteType != 0){
            mNetwork.getFavoriteSolutionList(favoriteType,new favoriteSolutionListener(), new errorListener());
        }else{
            mCommitQuestionList = mApplication.getCommitQuestion();
            mNetwork.getQuestionSolutionListByExercisesId(getExercisesJson(), new responseListener(), new errorListener());
        }

        // The answer card is built here and appended as the last page once the question list
        // arrives.
        mAnswerCardPager = new SolutionAnswerCardPager(showChapterTitle);
        answerCardDelegate.delegate(mAnswerCardPager);
    }

    private void initView() {
        mQuestionBar = (QuestionBar) findViewById(R.id.question_bar);
        mQuestionBar.hideTime();
        questionBarDelegate.delegate(mQuestionBar);
    }

    public void setCurrentQuestionPager(int index) {
        mViewPager.setCurrentItem(index);
    }

    public int getQuestionTotalNumber() {
        return questionTotalNumber;
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.question_viewpager);
    }

    /**
     * Linear search by id; gives null for a null list or no match, and the solution page then gets
     * no material.
     */
    private QuestionMaterials getMaterial(List<QuestionMaterials> list, int id) {
        if (list != null) {
            for(QuestionMaterials material : list) {
                if (material.getId() == id) {
                    return material;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the first submitted record with the question's id, or null when nothing is stored
     * for it or the list is null.
     */
    private CommitQuestionData getCommitQuestionInfo(int questionId) {
        if (mCommitQuestionList != null) {
            for(CommitQuestionData question : mCommitQuestionList) {
                if (question.getId() == questionId) {
                    return question;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    // -2: no submitted answer for this question
    private int getQuestionStatus(CommitQuestionData question) {
        // -2 marks a question with no submitted answer. Status 1 is the only value that gets a
        // page (in favorite mode every question gets one) and is counted per chapter.
        if (question == null) {
            return -2;
        } else {
            return question.getAnswerResult();
        }
    }

    /**
     * A question without submitted data shows an empty selected answer.
     */
    private String getSelectAnswer(CommitQuestionData question) {
        return question == null ? "" : question.getSelectAnswer();
    }

    /**
     * Chapters cover consecutive slices of mQuestionList in their listed order, so the sum of
     * chapter counts must not exceed the list size. Example: counts 3 and 2 cover indexes 0–2 and
     * 3–4; if only index 1 has status 1, a single chapter with count 1 is added and the second is
     * left out.
     */
    private void setChapterData() {
        List<QuestionChapter> list = mApplication.getQuestionChapter();
        int start = 0;
        int end = 0;
        for (QuestionChapter chapter : list) {
            end += chapter.getCount();
            int wrongCount = 0;
            for (int i = start; i < end; i++) {
                QuestionSolution question = mQuestionList.get(i);
                CommitQuestionData questionCimmitInfo = getCommitQuestionInfo(question.getId());
                int questionStatus = getQuestionStatus(questionCimmitInfo);
                if (questionStatus == 1) {
                    wrongCount++;
                }
            }
            // The next chapter's slice begins where this one ended.
            start = end;
            // Chapters with no status-1 question get no entry, matching the pages that
            // setViewPager builds.
            if (wrongCount > 0) {
                Chapter c = new Chapter();
                c.setName(chapter.getName());
                c.setQuestionCount(wrongCount);
                mChapter.add(c);
            }
        }
    }

    /**
     * Only questions with status 1 (in favorite mode, all) get a page, so page positions and
     * question indexes differ. i +
     * 1 and the answer item keep the question's place in the full list. The answer card is
     * appended last, so its page index equals mQuestionCount.
     */
    private void setViewPager(List<QuestionMaterials> list) {
        questionTotalNumber = mQuestionList.size();
        for (int i = 0; i < questionTotalNumber; i++) {
            QuestionSolution question = mQuestionList.get(i);
            CommitQuestionData questionCimmitInfo = getCommitQuestionInfo(question.getId());
            int questionStatus = getQuestionStatus(questionCimmitInfo);
            // Example: five questions with status 1 at indexes 1 and 3 give two pages numbered 2
            // and 4, and the answer card lands on page 2.
            if (questionStatus == 1 || favoriteType != 0) {
                QuestionMaterials questionPassMaterial = getMaterial(list, question.getMaterialId());
                SolutionPager questionPager = new SolutionPager(questionTypeName, i + 1, questionTotalNumber, getQuestionStatus(questionCimmitInfo), getSelectAnswer(questionCimmitInfo), question, questionPassMaterial);
                mFragments.add(questionPager);
                // The answer item keeps the question's index in the full list, not its page
                // position.
                AnswerItem.AnswerItemSolutionData item = new AnswerItem.AnswerItemSolutionData(i);
                item.setStatus(getQuestionStatus(questionCimmitInfo));
                answerItemData.add(item);
                mQuestionCount ++;
            }
        }

        // 添加章节标题
        if (showChapterTitle) {
            setChapterData();
        } else {
            Chapter c = new Chapter();
            c.setName("");
            c.setQuestionCount(mQuestionCount);
            mChapter.add(c);
        }
        mFragments.add(mAnswerCardPager);
        ANSWER_CARD_INDEX = mQuestionCount;
        adapter = new FragAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        // Keeps up to five pages on each side alive, so nearby solution pages keep their state
        // while swiping.
        mViewPager.setOffscreenPageLimit(5);
        // questionIndex from the intent is the page position; the question is the one that page
        // shows.
        mViewPager.setCurrentItem(questionIndex);
        // The listener is attached after the first setCurrentItem, so the lines below set the
        // current page, previous page and question themselves.
        mViewPager.setOnPageChangeListener(pageChangeListener);

        mCurrentQuestionPager = questionIndex;
        setCurrentQuestion();
        mPreQuestionPager = mCurrentQuestionPager;
        updateCollectStatus();
    }

    private int getQuestionFavorStatus() {
        return (mCurrentQuestion != null) ? mCurrentQuestion.getFavor() : 0;
    }

    private void setQuestionFavorStatus(int favor) {
        if (mCurrentQuestion != null) {
            mCurrentQuestion.setFavor(favor);
        }
    }

    /**
     * Maps the current page to its question through the index the solution page reports; on the
     * answer-card page there is no question, so favor status and question id read as 0.
     */
    private void setCurrentQuestion() {
        Fragment fragment = mFragments.get(mCurrentQuestionPager);
        if (fragment instanceof SolutionPager) {
            mCurrentQuestion = mQuestionList.get(((SolutionPager) fragment).getIndex());
        } else {
            mCurrentQuestion = null;
        }
    }

    private void updateCollectStatus() {
        int questionFavor = getQuestionFavorStatus();
        // Any nonzero favor value counts as favorited.
        if (questionFavor == 0) {
            mQuestionBar.renderCollectClick(false);
        } else {
            mQuestionBar.renderCollectClick(true);
        }
    }

    private int getQuesionId() {
        return (mCurrentQuestion != null) ? mCurrentQuestion.getId() : 0;
    }

    /**
     * Sends flag 1 to add a favorite when the current question is not favorited, otherwise flag 0
     * to remove it; the local value changes only after the server answers.
     */
    private void favoriteQuestion() {
        JSONObject json = new JSONObject();

        try {
            json.put("q_id", getQuesionId());
            if (getQuestionFavorStatus() == 0) {
                json.put("flag", 1);
            } else {
                json.put("flag", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mNetwork.postFavorite(json, new favoriteListener(), new errorListener());
    }

    private class favoriteListener implements Network.responseFavoriteListener {
        @Override
        public void onResponse() {
            // Flips the current question's local favor value to match the request just sent; the
            // toast shows only when a favorite is added.
            if (getQuestionFavorStatus() == 0) {
                setQuestionFavorStatus(1);
                mQuestionBar.renderCollectClick(true);
                showFavorToast();
            } else {
                setQuestionFavorStatus(0);
                mQuestionBar.renderCollectClick(false);
            }
        }
    }

    /**
     * Same handling as the other two result listeners: chapter and answer-item lists are cleared,
     * and pages are built only for a non-empty question list.
     */
    private class responseSuiteListener implements Network.responseSuiteSolutionListener {
        @Override
        public void onResponse(List<QuestionMaterials> materials, List<QuestionSolution> questions) {
            closeProgressDialog();
            answerItemData.clear();
            mChapter.clear();

            mQuestionList.clear();
            // questions must be non-null, since addAll throws on null.
            mQuestionList.addAll(questions);
            if (mQuestionList.size() > 0) {
                setViewPager(materials);
            }

        }
    }

    /**
     * 按练习题id获取题目解析反馈
     */
    private class responseListener implements Network.responseSolutionQuestionListener {
        @Override
        public void onResponse(List<QuestionMaterials> materials, List<QuestionSolution> questions) {
            closeProgressDialog();
            answerItemData.clear();
            mChapter.clear();

            mQuestionList.clear();
            mQuestionList.addAll(questions);
            if (mQuestionList.size() > 0) {
                setViewPager(materials);
            }

        }
    }

    /**
     * Result for favorite mode; setViewPager gives a page to every question here, whatever its
     * status.
     */
    private class favoriteSolutionListener implements Network.responseFavoriteSolutionListener {
        @Override
        public void onResponse(List<QuestionMaterials> materials, List<QuestionSolution> questions) {
            closeProgressDialog();
            answerItemData.clear();
            mChapter.clear();

            mQuestionList.clear();
            mQuestionList.addAll(questions);
            if (mQuestionList.size() > 0) {
                setViewPager(materials);
            }
        }
    }

    public void setCollectEnable(boolean enable) {
        mQuestionBar.renderCollectEnable(enable);
    }

    private QuestionBar.QuestionBarDelegate questionBarDelegate = new QuestionBar.QuestionBarDelegate() {

        @Override
        public void onAnswerCardClick() {
            // Toggles between the answer card and the page last left, which onPageSelected records
            // on each page change.
            if (mCurrentQuestionPager == ANSWER_CARD_INDEX) {
                setCurrentQuestionPager(mPreQuestionPager);
            } else {
                setCurrentQuestionPager(ANSWER_CARD_INDEX);
            }
        }

        @Override
        public void onCollectClick(boolean enable) {
            favoriteQuestion();
        }

        @Override
        public void onBackClick() {
            // The nonzero check keeps back from switching pages before data has loaded or when the
            // answer card is the only page; back then goes to onBackPressed.
            if (ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX) {
                setCurrentQuestionPager(mPreQuestionPager);
            } else {
                onBackPressed();
            }
        }

        @Override
        public void onTimeClick() {
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The old page becomes the previous one before the new position is stored, so the
            // answer-card toggle and back can return to it.
            mPreQuestionPager = mCurrentQuestionPager;
            mCurrentQuestionPager = position;
            setCurrentQuestion();
            // Favoriting is turned off on the answer card, because no question is current there.
            if (ANSWER_CARD_INDEX == position) {
                setCollectEnable(false);
            } else {
                setCollectEnable(true);
                // Redraws the collect button from the favor value of the newly shown question.
                updateCollectStatus();
            }
        }

    };

    @Override
    public void onBackPressed() {
        // 答题卡界面
        if (ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX) {
            setCurrentQuestionPager(mPreQuestionPager);
        } else {
            super.onBackPressed();
        }
    }
}
