/*
 * Runs a timed exercise session. It loads a question set from the network: a resumed history, a
 * wrong-question set or a fresh set, chosen by intent extras. It then builds one page per question
 * plus a final answer-card page, and tracks answers, favorites and elapsed seconds. Each load
 * listener resets the shared lists and calls setViewPager, which fills mFragments, answerItemData
 * and mChapter so that index i means the same question in each, and then starts the timer. The
 * question bar and answer card steer navigation through delegates. Committing fetches a report and
 * opens the report screen, leaving saves the total time, and any network error closes the screen.
 */
package com.garsarel.shangzheng;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.garsarel.shangzheng.answercard.AnswerCardPager;
import com.garsarel.shangzheng.answercard.AnswerItem;
import com.garsarel.shangzheng.answercard.Chapter;
import com.garsarel.shangzheng.data.Answer;
import com.garsarel.shangzheng.data.CommitQuestionData;
import com.garsarel.shangzheng.data.ExercisesHistoryQuestionList;
import com.garsarel.shangzheng.data.ExercisesHistoryQuestionSelectAnswer;
import com.garsarel.shangzheng.data.ExercisesReport;
import com.garsarel.shangzheng.data.Question;
import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.fragment.QuestionPager;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.CustomDialog;
import com.garsarel.shangzheng.view.QuestionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity {
    private static final String TAG = "QuestionActivity";
    
    /**
     * One timer tick in milliseconds, so each tick adds one second to currentShowTime.
     */
    private static final Long REFRESH_DELAY = (long) 1 * 1000;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Page index of the answer card, which equals the question count once setViewPager runs; it
     * stays 0 until then.
     */
    private int ANSWER_CARD_INDEX;
    private QuestionBar mQuestionBar;
    private ViewPager mViewPager;
    private int mCurrentQuestionPager = 0; // Count from 0, counting the answer card;
    /**
     * Page shown before the current one, used to return from the answer card to the question the
     * user came from.
     */
    private int mPreQuestionPager = 0;
    private Question mCurrentQuestion;
    private ArrayList<Question> mQuestionList = new ArrayList<Question>();
    private int questionTotalNumber = 0;
    private String questionTypeName;
    private int mExercisesId;
    /**
     * Set by the load listeners; onResume restarts the timer only after this, so no ticks are
     * counted while questions are still loading.
     */
    private boolean isPrepared = false;
    
    /**
     * One entry per question, in mQuestionList order, so an answer-card item id is also a question
     * position.
     */
    private ArrayList<AnswerItem.AnswerItemQuestionData> answerItemData = new ArrayList<AnswerItem.AnswerItemQuestionData>();
    private ArrayList<Chapter> mChapter = new ArrayList<Chapter>();
    private AnswerCardPager mAnswerCardPager = new AnswerCardPager();
    private AnswerCardPager.AnswerCardFragmentDelegate answerCardDelegate = new AnswerCardPager.AnswerCardFragmentDelegate(){

        @Override
        public AnswerItem.AnswerItemData getAnswerItemData(int id) {
            // The id is used directly as a list position, with no bounds check.
            return answerItemData.get(id);
        }

        @Override
        public void onQuestionClicked(int id) {
            // Question pages come first in mFragments, so a question index is also its page index.
            int realQP = getQuestionIndex(id);
            setCurrentQuestionPager(realQP);
        }

        @Override
        public void onCommitButtonClicked() {
            // With no unanswered questions it commits at once; otherwise it asks for confirmation
            // first.
            if(getQuestionAnswerable() == 0){
                onCommit();
            }else{
                onCommitDialog();
            }
        }

        @Override
        public boolean showChapterTitle() {
            return false;
        }

        @Override
        public String getAnswerCardTitle() {
            return questionTypeName;
        }

        @Override
        public void onChapterTitleClicked(int id) {
        }

        @Override
        public ArrayList<Chapter> getChapters() {
            return mChapter;
        }
    };

    /**
     * True while the user has paused through the time button; it keeps onResume from restarting
     * the timer behind the pause dialog.
     */
    private boolean timePause = false;
    private int currentShowTime = 0;
    /**
     * Value of currentShowTime at the last page change or single-answer submit;
     * onCommitSingleQuestion subtracts it to get the seconds spent on one question.
     */
    private int preCommitTime = 0;
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself after each tick, so the count continues until its callbacks are removed.
     */
    private final Runnable mTimeRefresher = new Runnable() {
        @Override
        public void run() {
            refreshTime();
            mHandler.postDelayed(mTimeRefresher, REFRESH_DELAY);
        }
    };

    private void refreshTime() {
        currentShowTime ++;
        mQuestionBar.renderTime(currentShowTime);
    }

    /**
     * Unlike pauseTimer, this leaves the bar's time display as it is; onPause uses it.
     */
    public void stop() {
        mHandler.removeCallbacks(mTimeRefresher);
    }
    public void pauseTimer(){
        mHandler.removeCallbacks(mTimeRefresher);
        mQuestionBar.toggleTime(false);
    }

    public void resumeTimer() {
        mQuestionBar.toggleTime(true);
        mHandler.post (mTimeRefresher);
    }
    
    /**
     * Returns the number of entries still marked not answered, which the commit check and the
     * pause dialog use.
     */
    private int getQuestionAnswerable(){
        int result = 0;
        for(int i=0;i<answerItemData.size();i++){
            AnswerItem.AnswerItemQuestionData item = answerItemData.get(i);
            if(item.getAnswerStatus() == AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED){
                result ++;
            }
        }
        return result;
    }

    private void showPauseDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // The message gets two format arguments: the total number of questions and the number
        // still unanswered.
        builder.setMessage(getString(R.string.questiom_pause_message,mQuestionList.size(),getQuestionAnswerable()));
        builder.setTitle(R.string.questiom_pause);
        builder.setPositiveButton(R.string.questiom_resume,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        timePause = false;
                        resumeTimer();
                    }
                });
        CustomDialog dialog = builder.create();
        // Not cancelable, so the only way out is the resume button, which clears timePause and
        // restarts the timer.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    
    private int getQuestionIndex(int id){
        AnswerItem.AnswerItemQuestionData data = answerItemData.get(id);
        return data.getQuestionIndex();
    }

    /**
     * The questions and the answers picked live in this screen, which loads them again when the
     * system recreates it: its pages are made anew then, not restored with copies of old questions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Order matters: the answer-card delegate and the views are set up before loadData,
        // because its listeners use mViewPager and mQuestionBar.
        setContentView(R.layout.activity_question);
        
        answerCardDelegate.delegate(mAnswerCardPager);
        
        initView();
        initViewPager();

        loadData();
    }

    private void loadData() {
        // The progress dialog is closed by whichever success or error listener answers.
        showProgressDialog(getResources().getString(R.string.progress_loading));
        
        Intent intent = getIntent();
        questionTypeName = intent.getStringExtra("questionTypeName");
        mExercisesId = intent.getIntExtra("exercisesId", 0);
        int questionTypeId = intent.getIntExtra("questionType", 0);
        int type = intent.getIntExtra("type", 0);
        // A nonzero exercisesId resumes a saved session. Otherwise type 1 loads the wrong-question
        // set, and any other type loads a fresh set for questionTypeId.
        if(mExercisesId != 0){
            mNetwork.getExercisesHistoryQuestionList(mExercisesId, new exercisesHistoryQuestionListListener(), new errorListener());
        }else{
            if(type == 1){
                mNetwork.getErrorExercisesList(questionTypeId, new errorExercisesListener(), new errorListener());
            }else{
                mNetwork.getExercisesList(questionTypeId, new responseListener(), new errorListener());
            }
        }
    }
    
    /**
     * For each saved answer, finds the question with the same id, adds its selected options and
     * marks its answer-card entry.
     */
    private void updateQuestionAnswer(ArrayList<ExercisesHistoryQuestionSelectAnswer> answer){
        for(ExercisesHistoryQuestionSelectAnswer child : answer){
            for(int i=0;i<mQuestionList.size();i++){
                Question question = mQuestionList.get(i);
                if(question.getId() == child.getQuestionId()){
                    changeAnswer2Index(question, child.getQuestionAnswer());
                    // An empty saved answer adds no options, so that question stays marked not
                    // answered.
                    if(question.getOptionSelect().size()>0){
                        setAnswerStatus(i, AnswerItem.AnswerItemQuestionData.STATUS_ANSWERED);
                    }else{
                        setAnswerStatus(i, AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED);
                    }
                }
            }
        }
    }
    
    /**
     * Turns answer letters into zero-based option indexes by subtracting 65, the code of 'A': "AC"
     * adds 0 and 2. It expects uppercase letters.
     */
    private void changeAnswer2Index(Question question,String answer){
        char[] selectAnswerCharArray = answer.toCharArray();
        for(int i=0;i<selectAnswerCharArray.length;i++){
            int index = selectAnswerCharArray[i] - 65;
            question.addOptionSelect(index);
        }
    }
    
    /**
     * Falls back to 0 when the id is not found, so a resumed session then opens on the first
     * question.
     */
    private int getHistroyQuestionIndex(int qid){
        for(int i=0;i<mQuestionList.size();i++){
            Question question = mQuestionList.get(i);
            if(question.getId() == qid){
                return i;
            }
        }
        return 0;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the timer only when data has loaded and the user has not paused it.
        if(!timePause && isPrepared){
            resumeTimer();
        }
    }
    

    @Override
    protected void onPause() {
        super.onPause();
        // When paused, the callbacks were already removed by pauseTimer.
        if(!timePause){
            stop();
        }
    }


    /**
     * Pages come straight from the shared mFragments list. It is built only after at least one
     * question exists, and positions stay below its size, so the modulo in getItem leaves them
     * unchanged.
     */
    public class FragAdapter extends FragmentPagerAdapter {   
        private List<Fragment> fragments;

        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position % fragments.size());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private FragAdapter adapter;
    private void initView() {
        mQuestionBar = (QuestionBar) findViewById(R.id.question_bar);
        questionBarDelegate.delegate(mQuestionBar);

    }
    
    public void setCurrentQuestionPager(int qp){
        mViewPager.setCurrentItem(qp);
    }
    
    public int getQuestionTotalNumber(){
        return questionTotalNumber;
    }
    
    /**
     * Positions outside answerItemData are ignored, including calls made before setViewPager has
     * created the entries.
     */
    public void setAnswerStatus(int qp, int status){
        if(qp >=0 && qp < answerItemData.size()){
            answerItemData.get(qp).setAnswerStatus(status);
        }
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.question_viewpager);
    }

    /**
     * Linear search by id; it gives null when the list is null or nothing matches, and
     * QuestionPager then gets no material.
     */
    private QuestionMaterials getMaterial(List<QuestionMaterials> materialList,int materialId){
        if(materialList != null){
            for(QuestionMaterials m : materialList){
                if(m.getId() == materialId){
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Needs a non-empty mQuestionList, because it reads startPosition from it. One chapter with an
     * empty name covers all questions. For example, 3 questions give pages 0 to 2 numbered 1 to 3,
     * the answer card on page 3, and ANSWER_CARD_INDEX 3.
     */
    private void setViewPager(List<QuestionMaterials> materialList,int startPosition) {
        questionTotalNumber = mQuestionList.size();
        Chapter chapter = new Chapter();
        chapter.setName("");
        chapter.setQuestionCount(questionTotalNumber);
        mChapter.add(chapter);

        QuestionPager pager;
        for (int i = 0; i < questionTotalNumber; i++) {
            Question questionObject = mQuestionList.get(i);
            QuestionMaterials material = getMaterial(materialList, questionObject.getMaterialId());
            pager = new QuestionPager(questionTypeName,i + 1, questionObject, material);
            mFragments.add(pager);
            AnswerItem.AnswerItemQuestionData answerItem = new AnswerItem.AnswerItemQuestionData(i);
            answerItem.setAnswerStatus(AnswerItem.AnswerItemQuestionData.STATUS_NOT_ANSWERED);
            answerItemData.add(answerItem);
        }
        mFragments.add(mAnswerCardPager);
        ANSWER_CARD_INDEX = questionTotalNumber;

        adapter = new FragAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        // Keeps up to five pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setOnPageChangeListener(pageChangeListener);
        mViewPager.setCurrentItem(startPosition);
        
        // Current-page fields are set here directly, so the state matches startPosition whether or
        // not the page listener fired.
        mCurrentQuestion = mQuestionList.get(startPosition);
        mCurrentQuestionPager = startPosition;
        mPreQuestionPager = mCurrentQuestionPager;
        updateCollectStatus();
        
        // The timer's first start after loading happens here.
        resumeTimer();
    }
    
    /**
     * 0 means not a favorite; it is also the result on the answer card, where there is no current
     * question.
     */
    private int getQuestionFavorStatus(){
        if(mCurrentQuestion != null){
            return mCurrentQuestion.getFavor();
        }
        return 0;
    }
    
    private void setQuestionFavorStatus(int status){
        if(mCurrentQuestion != null){
            mCurrentQuestion.setFavor(status);
        }
    }
    
    /**
     * Maps the shown fragment to its question through the pager's index. On the answer card it
     * clears mCurrentQuestion, so favorite and single-answer calls do nothing there.
     */
    private void setCurrentQuestion(){
        Fragment child = mFragments.get(mCurrentQuestionPager);
        if(child instanceof QuestionPager){
            QuestionPager pager = (QuestionPager)child;
            mCurrentQuestion = mQuestionList.get(pager.getIndex());
        }else{
            mCurrentQuestion = null;
        }
    }

    private void updateCollectStatus(){
        int status = getQuestionFavorStatus();
        if(status == 0){
            mQuestionBar.renderCollectClick(false);
        }else{
            mQuestionBar.renderCollectClick(true);
        }
    }
    
    /**
     * Gives 0 when no question is current.
     */
    private int getQuesionId(){
        if(mCurrentQuestion != null){
            return mCurrentQuestion.getId();
        }
        return 0;
    }
    
    /**
     * Sends flag 1 to add a favorite and 0 to remove one, based on the local status. The local
     * status flips only when the server answers.
     */
    private void favoriteQuestion(){
        JSONObject json = new JSONObject();
        try {
            json.put("q_id", getQuesionId());
            if(getQuestionFavorStatus() == 0){
                json.put("flag", 1);
            }else{
                json.put("flag", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mNetwork.postFavorite(json, new favoriteListener(),new errorListener());
    }
    
    private class favoriteListener implements Network.responseFavoriteListener{

        @Override
        public void onResponse() {
            // Flips the cached favor flag and the button to match the request just sent; the toast
            // shows only when a favorite is added.
            if(getQuestionFavorStatus() == 0){
                setQuestionFavorStatus(1);
                mQuestionBar.renderCollectClick(true);
                showFavorToast();
            }else{
                setQuestionFavorStatus(0);
                mQuestionBar.renderCollectClick(false);
            }
        }
        
    }
    
    public void setCollectEnable(boolean enable){
        mQuestionBar.renderCollectEnable(enable);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each page change resets the timing mark, so a question's submitted time counts from
            // when its page was reached.
            preCommitTime = currentShowTime;
            mPreQuestionPager = mCurrentQuestionPager;
            mCurrentQuestionPager = position;
            setCurrentQuestion();
            // Favoriting is disabled on the answer card because no question is current there.
            if (ANSWER_CARD_INDEX == position) {
                setCollectEnable(false);
            } else {
                setCollectEnable(true);
                updateCollectStatus();
            }
        }
    };

    private QuestionBar.QuestionBarDelegate questionBarDelegate = new QuestionBar.QuestionBarDelegate() {
        @Override
        public void onAnswerCardClick() {
            // Toggles between the answer card and the page the user came from.
            if (mCurrentQuestionPager == ANSWER_CARD_INDEX) {
                setCurrentQuestionPager(mPreQuestionPager);
            } else {
                setCurrentQuestionPager(ANSWER_CARD_INDEX);
            }
        }

        @Override
        public void onBackClick() {
            // The nonzero check covers the time before loading, when both indexes are 0. Back on
            // the card returns to the previous page; anywhere else it leads to the exit dialog.
            if(ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX){
                setCurrentQuestionPager(mPreQuestionPager);
            }else{
                onBackPressed();
            }
        }

        @Override
        public void onCollectClick(boolean collectStatus) {
            favoriteQuestion();
        }

        @Override
        public void onTimeClick() {
            pauseTimer();
            // The timer stops before the dialog appears; the flag then keeps onResume from
            // restarting it behind the dialog.
            showPauseDialog();
            timePause = true;
        }
        
    };

    private void onCommitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.tip_exercises_commit);
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.dialog_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        onCommit();
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });

        CustomDialog dialog = builder.create();
        // Cancelling just dismisses the dialog and nothing is sent.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void exitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.exercises_exit_and_save);
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.dialog_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        // Confirming saves the total time, and the screen closes only when that
                        // request returns.
                        saveExercises();
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });

        CustomDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the bar's back button: on the answer card it returns to the previous page
        // instead of asking to exit.
        if(ANSWER_CARD_INDEX != 0 && mCurrentQuestionPager == ANSWER_CARD_INDEX){
            setCurrentQuestionPager(mPreQuestionPager);
        }else{
            exitDialog();
        }
    }
    
    /**
     * Inverse of changeAnswer2Index: indexes [0, 2] give "AC", and no selection gives an empty
     * string.
     */
    private String getQuestionAnswer(Question q){
        String answer = "";
        ArrayList<Integer> option = q.getOptionSelect();
        for(Integer i :option){
            answer += (String.valueOf((char)('A'+i))); 
        }
        return answer;
    }
    
    /**
     * Gives -1 when the report has no result for this question id.
     */
    private int getQuestionResuit(ArrayList<Answer> answerResult, int id){
        int result = -1;
        for(Answer a:answerResult){
            if(a.getId() == id){
                result = a.getResult();
                break;
            }
        }
        return result;
    }
    
    /**
     * Every question gets an entry, even those the report omits, and the list is stored on the
     * application object for later screens.
     */
    private void saveCommitQuestionData(ArrayList<Answer> answerResult){
        ArrayList<CommitQuestionData> commitQuestion = new ArrayList<CommitQuestionData>();
        for(Question q : mQuestionList){
            CommitQuestionData d = new CommitQuestionData(q.getId(), getQuestionResuit(answerResult, q.getId()), q.getOptionSelect());
            commitQuestion.add(d);
        }
        mApplication.setCommitQuestion(commitQuestion);
    }

    private void onCommit() {
        showProgressDialog(getResources().getString(R.string.progress_commit));
        // Sends whole minutes by integer division, so 150 seconds gives 2 and anything under 60
        // gives 0.
        mNetwork.getExercisesHistoryListReport(mExercisesId, currentShowTime/60, new exercisesHistoryListReportListener(), new errorListener());
    }
    
    private class exercisesHistoryListReportListener implements Network.responseExercisesHistoryListReportListener{

        @Override
        public void onResponse(ExercisesReport report) {
            closeProgressDialog();
            // A null report leaves the user on this screen, with the progress dialog already
            // closed.
            if(report != null){
                Intent intent = new Intent(QuestionActivity.this,ExercisesReportActivity.class);
                intent.putExtra("exercisesId", mExercisesId);
                intent.putExtra("questionTypeName", report.getQuestionTitle());
                intent.putExtra("submitTime", report.getSubmitTime());
                intent.putExtra("totalNum", report.getTotalNum());
                intent.putExtra("rightNum", report.getRightNum());
                intent.putExtra("wrongNum", report.getWrongNum());
                intent.putExtra("difficulty", report.getDifficulty());
                intent.putParcelableArrayListExtra("answer", report.getAnswerList());
                startActivity(intent);
                // Answers are stored before finish, while mQuestionList still holds the
                // selections.
                saveCommitQuestionData(report.getAnswerList());
                finish();
            }
        }
        
    }

    /**
     * Submits the current question's answer with the seconds spent since the last mark. For
     * example, a mark at 40 and a time of 55 give 15. The time is raised to at least 1, and the
     * mark moves forward so the next submit counts from here. No success listener is passed.
     */
    public void onCommitSingleQuestion() {
        if (mCurrentQuestion != null) {
            int qId = mCurrentQuestion.getId();
            int qTime = currentShowTime - preCommitTime;
            preCommitTime = currentShowTime;
            if(qTime <= 0){
                qTime = 1;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("e_id", mExercisesId);
                json.put("q_id", qId);
                json.put("q_time", qTime);
                json.put("q_answer", getQuestionAnswer(mCurrentQuestion));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mNetwork.postExercisesSingleAnswerSubmit(json, null, new errorListener());
        }
    }
    
    /**
     * Sends the total in seconds, unlike the commit request, which sends minutes.
     */
    private void saveExercises(){
        JSONObject json = new JSONObject();
        try {
            json.put("e_id", mExercisesId);
            json.put("e_time_total", currentShowTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog(getResources().getString(R.string.progress_save));
        mNetwork.postExercisesTotalTimeUpdate(json, new exercisesToatalTimeUpdateListener(), new errorListener());
    }
    
    private class exercisesToatalTimeUpdateListener implements Network.responseExercisesTotalTimeUpdateListener{

        @Override
        public void onResponse() {
            closeProgressDialog();
            finish();
        }
        
    }
    
    /**
     * Shared by every request in this screen: any failure, including a failed load, closes the
     * progress dialog, shows the save-error text and finishes the activity.
     */
    private class errorListener implements Network.responseErrorListener {

        @Override
        public void onResponseError(int errorCode, String errorMsg) {
            closeProgressDialog();
            showToast(getResources().getString(R.string.exercises_save_err));
            finish();
        }

    }
    
    private class responseListener implements Network.responseExercisesListener {

        /**
         * The exercise id from the server replaces the intent value, and later commits and saves
         * use it. The lists are cleared before refilling so nothing is appended twice; an empty
         * question list leaves the pager unset.
         */
        @Override
        public void onResponse(int exercisesId, List<QuestionMaterials> materialList,
                List<Question> questionList) {
            closeProgressDialog();
            mExercisesId = exercisesId;
            answerItemData.clear();
            mChapter.clear();
            mQuestionList.clear();
            mQuestionList.addAll(questionList);
            isPrepared = true;
            if(mQuestionList.size() > 0){
                setViewPager(materialList,0);
            }
        }
        
    }
    
    /**
     * Handles the wrong-question set exactly as responseListener handles a fresh set.
     */
    private class errorExercisesListener implements Network.responseErrorExercisesListener {

        @Override
        public void onResponse(int exercisesId, List<QuestionMaterials> materialList,
                List<Question> questionList) {
            closeProgressDialog();
            mExercisesId = exercisesId;
            answerItemData.clear();
            mChapter.clear();
            mQuestionList.clear();
            mQuestionList.addAll(questionList);
            isPrepared = true;
            if(mQuestionList.size() > 0){
                setViewPager(materialList, 0);
            }
        }
        
    }
    
    private class exercisesHistoryQuestionListListener implements Network.responseExercisesHistoryQuestionListListener{

        @Override
        public void onResponse(ExercisesHistoryQuestionList list) {
            closeProgressDialog();
            // Restores the saved total time and moves the timing mark with it, so the first single
            // submit counts only new seconds.
            currentShowTime = list.getTotalTime();
            preCommitTime = currentShowTime;
            answerItemData.clear();
            mChapter.clear();
            mQuestionList.clear();
            mQuestionList.addAll(list.getQuestionList());
            isPrepared = true;
            if(mQuestionList.size() > 0){
                // Opens on the last question visited. Saved answers are applied after setViewPager
                // because that call creates the answerItemData entries which setAnswerStatus
                // updates; before it, the updates would fall outside the list and be ignored.
                setViewPager(list.getMaterialList(),getHistroyQuestionIndex(list.getLastQuestionId()));
                updateQuestionAnswer(list.getSelectAnswerList());
            }
        }
        
    }
    
}
