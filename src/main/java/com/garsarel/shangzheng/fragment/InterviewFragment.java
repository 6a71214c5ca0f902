/*
 * Shows the interview home screen: a banner pager of slides, a daily question and tiles that open
 * other interview screens. onCreateView builds the views through initView and calls lazyLoad,
 * which runs loadData once per view while the fragment is visible. loadData sends the slideshow
 * and daily-question requests, and their callbacks fill slideshowList and mQuestion. A non-empty
 * slideshow builds the pager and its indicator dots in setViewPager. The pager's touch listener
 * opens a slide's link on a tap and pauses the mHandler auto-advance while a finger is down. The
 * progress dialog shown before the two requests closes after both have answered, as counted in
 * response, or at once on an error.
 */
package com.garsarel.shangzheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garsarel.shangzheng.HomeActivity;
import com.garsarel.shangzheng.InterviewActivity;
import com.garsarel.shangzheng.InterviewDailyPracticeActivity;
import com.garsarel.shangzheng.InterviewHomeworkListActivity;
import com.garsarel.shangzheng.InterviewOtherActivity;
import com.garsarel.shangzheng.InterviewProvinceListActivity;
import com.garsarel.shangzheng.InterviewSpecialExerciseActivity;
import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.MyClassListActivity;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.bean.DailyQuestion;
import com.garsarel.shangzheng.bean.InterviewSlideshow;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.common.Common;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.LogUtils;
import com.garsarel.shangzheng.view.RichText;
import com.garsarel.shangzheng.view.SuperViewPager;
import com.garsarel.shangzheng.view.TitleBar;

import java.util.ArrayList;

/*
 * 面试 Fragment
 */
public class InterviewFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "InterviewFragment";

    private View mBaseView;
    private HomeActivity mActivity;
    private ImageView messageReminding;
    private TitleBar titleBar;

    private SuperViewPager viewPager;
    private RelativeLayout rl;
    private LinearLayout llPro;
    /**
     * Index of the page last reported by onPageSelected. The tap handler reads the slide at this
     * index, and it starts at 0 to match setCurrentItem(0).
     */
    private int mPosition;

    private Network mNetwork;

    private Question mQuestion;
    private RichText questionContent;


    /**
     * Read once per view in onCreateView. It picks the class tile's label, icon and target, so a
     * change in membership shows only after the view is rebuilt.
     */
    private boolean isVip;

    private View microphone;
    private View dailyPractice;
    private ImageView image;
    private TextView myClass;
    private ImageView myClassImg;
    private View noQuestion;


    @Override
    protected void lazyLoad() {
        // Loads only after onCreateView has set isPrepared, while the fragment is visible, and
        // until one load has put slideshow data into the current view. An empty or failed
        // slideshow leaves mHasLoadedOnce false, so the next visible call loads again.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        loadData();
    }

    /**
     * Set in onCreateView so that lazyLoad does nothing until the views it fills exist.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;

    /**
     * Replaced outright by each slideshow response, so it becomes null when a response carries no
     * list. The adapter, the auto-advance and the tap handler all read it.
     */
    private ArrayList<InterviewSlideshow.Slideshow> slideshowList = new ArrayList<>();

    public InterviewFragment() {
    }

    /**
     * Keeps the activity given here; onAttach falls back to getActivity when this constructor is
     * not used.
     */
    public InterviewFragment(HomeActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment that the system recreates comes without its activity; it is the one it is
        // attached to.
        if (mActivity == null) {
            mActivity = (HomeActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView inflates the layout again into mBaseView, and that later view is the one
        // onCreateView returns.
        mBaseView = inflater.inflate(R.layout.fragment_interview, null, false);
        isPrepared = true;
        // A new view has none of the data loaded into an earlier one.
        mHasLoadedOnce = false;
        mNetwork = new Network();
        isVip = MyApplication.getInstance().getSpUtil().getIsVip();
        initView();
        // Loads at once if the fragment is already visible; otherwise a later lazyLoad call does
        // the loading.
        lazyLoad();
        return mBaseView;
    }

    /*
     *初始化 view
     */
    private void initView() {
        // getWidth on the default display is in pixels. The banner keeps a width-to-height ratio
        // of 2.1, so a 1080 px wide screen gives a 514 px tall banner (1080 / 2.1 = 514.28,
        // truncated).
        int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽（像素，如：480px）
        int bannerHeight = (int) (screenWidth / 2.1);
        mBaseView = View.inflate(mActivity, R.layout.fragment_interview, null);
        messageReminding = (ImageView) mBaseView.findViewById(R.id.message_reminding);
        titleBar = (TitleBar) mBaseView.findViewById(R.id.title_bar);
        // Only the right title button acts, opening InterviewOtherActivity; the left one does
        // nothing.
        titleBar.setDelegate(new TitleBar.TitleBarDelegate() {
            @Override
            public void onLeftClick(CheckedTextView view) {
            }

            @Override
            public void onRightClick(CheckedTextView view) {
                Intent intent = new Intent(mActivity, InterviewOtherActivity.class);
                mActivity.startActivity(intent);
            }
        });

        myClass = (TextView) mBaseView.findViewById(R.id.my_class);
        myClassImg = (ImageView) mBaseView.findViewById(R.id.my_class_img);

        // These tiles and the buttons below all go to onClick, which tells them apart by view id.
        mBaseView.findViewById(R.id.home_suite_view).setOnClickListener(this);
        mBaseView.findViewById(R.id.home_quick_view).setOnClickListener(this);
        mBaseView.findViewById(R.id.home_special_image).setOnClickListener(this);
        mBaseView.findViewById(R.id.home_my_class).setOnClickListener(this);

        microphone = mBaseView.findViewById(R.id.microphone);
        microphone.setOnClickListener(this);

        dailyPractice = mBaseView.findViewById(R.id.daily_practice);
        dailyPractice.setOnClickListener(this);

        noQuestion = mBaseView.findViewById(R.id.no_question);
        questionContent = (RichText) mBaseView.findViewById(R.id.question_content);

        mBaseView.findViewById(R.id.btn_menu).setOnClickListener(this);

        image = (ImageView) mBaseView.findViewById(R.id.image);

        viewPager = (SuperViewPager) mBaseView.findViewById(R.id.viewPager);
        rl = (RelativeLayout) mBaseView.findViewById(R.id.rl);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
        // The banner container takes the full screen width and the computed height, replacing the
        // size given in the layout.
        rl.setLayoutParams(params);
        llPro = (LinearLayout) mBaseView.findViewById(R.id.ll_pro);
    }

    /**
     * 广告Viewpager设置
     */
    private void setViewPager() {
        // Needs at least one slide, because the last step enables dot 0; loadData only calls this
        // with a non-empty list.
        final MyAdapter mAdapter = new MyAdapter();
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);

        // Keeps the indicator in step with the page: only the dot whose index equals the selected
        // page stays enabled, and the index is kept in mPosition for the tap handler.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                for (int i = 0; i < llPro.getChildCount(); i++) {
                    ImageView iv = (ImageView) llPro.getChildAt(i);
                    iv.setEnabled(position == i);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tells a tap from a swipe by the total distance the finger travels, and pauses the
        // auto-advance while the finger is down.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private float startX = 0;
            private float startY = 0;
            private float dX = 0;
            private float dY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Pressing removes any pending auto-advance message, so the pager does not
                    // turn under the finger.
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        stop();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX();
                        float moveY = event.getY();
                        // 累计滑动距离，用于区分点击和滑动
                        dX = dX + Math.abs(moveX - startX);
                        dY = dY + Math.abs(moveY - startY);

                        startX = moveX;
                        startY = moveY;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is a gesture whose summed moves stay within 10 px on both axes.
                        // For example, x moves of 3, 4 and 2 px total 9 and still count as a tap,
                        // while a single 11 px move does not. The link opened belongs to the slide
                        // at mPosition, and goes to whatever app handles ACTION_VIEW for it.
                        if (dX <= 10 && dY <= 10) {
                            String url = slideshowList.get(mPosition).target_url;
                            LogUtils.d(TAG, url);
                            if (!TextUtils.isEmpty(url)) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        }
                        // Every lift, whether tap or swipe, schedules the next advance 3 seconds
                        // later. In this class only this line and handleMessage call start, so the
                        // banner begins turning only after the first touch is lifted.
                        start();
                        // The distances are reset so that the next gesture starts counting from
                        // zero.
                        startX = 0;
                        startY = 0;
                        dX = 0;
                        dY = 0;
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still changes
                // pages.
                return false;
            }
        });


        // Adds one indicator dot per slide. Each dot after the first gets a 14 dp left margin,
        // converted to pixels by DensityUtil, and all dots start disabled.
        for (int i = 0; i < slideshowList.size(); i++) {
            ImageView iv = new ImageView(mActivity);
            if (i != 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = DensityUtil.dip2px(14);
                iv.setLayoutParams(lp);
            }
            iv.setImageResource(R.drawable.selector_not);

            iv.setEnabled(false);
            llPro.addView(iv);
        }
        llPro.getChildAt(0).setEnabled(true);
    }

    /**
     * Pages the slides in slideshowList with one ImageView each. The view itself is the page key,
     * so isViewFromObject compares identity and destroyItem removes that same view.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slideshowList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(mActivity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LogUtils.d(TAG, slideshowList.get(position).image);

            // Picasso loads the image URL asynchronously into the view, showing error_image both
            // while loading and if the load fails.
            Picasso.with(mActivity)
                    .load(slideshowList.get(position).image)
                    .error(R.drawable.error_image)
                    .placeholder(R.drawable.error_image)
                    .into(iv);

            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onDestroy() {
        // The auto-advance reposts itself, so it ends with the fragment.
        stop();
        super.onDestroy();
    }

    /**
     * Removes every pending message and callback of mHandler, which cancels the scheduled advance.
     */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Schedules one advance 3000 ms later. Each handled message calls this again, which keeps the
     * loop going until stop.
     */
    public void start() {
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Wraps from the last slide back to the first. With 3 slides, item 2 becomes -1 and
            // then 0, while item 0 simply moves to 1.
            int currentItem = viewPager.getCurrentItem();

            if (currentItem >= (slideshowList.size() - 1)) {
                currentItem = -1;
            }
            viewPager.setCurrentItem(currentItem + 1);
            start();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both views open the same practice screen, and only once the daily question has
            // loaded; before that a tap does nothing.
            case R.id.microphone:
            case R.id.daily_practice:
                if (mQuestion != null) {
                    Intent intent = new Intent(mActivity, InterviewDailyPracticeActivity.class);
                    intent.putExtra("question", mQuestion);
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.btn_menu:
                mActivity.switchMenu();
                break;
            case R.id.home_special_image:// 常考专题
                Intent intent = new Intent(mActivity, InterviewSpecialExerciseActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.home_quick_view:// 实战练题
                intent = new Intent(mActivity, InterviewActivity.class);
                intent.putExtra("title", "实战答题");
                intent.putExtra("examType", 2);
                mActivity.startActivity(intent);
                break;
            case R.id.home_suite_view:
                intent = new Intent(mActivity, InterviewProvinceListActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.home_my_class:
                // Members get their homework list. Others get the class list, with the title and
                // category 2 passed as extras.
                if (isVip) {
                    intent = new Intent(mActivity, InterviewHomeworkListActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    intent = new Intent(mActivity, MyClassListActivity.class);
                    intent.putExtra("title", "面试班级");
                    intent.putExtra("category", 2);
                    mActivity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * The null checks let the activity call these before the views are built; such calls are
     * dropped.
     */
    public void messageRemindingGone() {
        if (messageReminding != null) {
            messageReminding.setVisibility(View.GONE);
        }
    }

    public void messageRemindingVisible() {
        if (messageReminding != null) {
            messageReminding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取相关数据
     */
    private void loadData() {
        if (isVip) {
            myClass.setText("我的作业");
            myClassImg.setImageResource(R.drawable.home_my_homework);
        } else {
            myClass.setText("我要报班");
            myClassImg.setImageResource(R.drawable.home_my_class);
        }

        // One dialog covers both requests below, and closeProgressDialog counts their replies.
        mActivity.showProgressDialog(getResources().getString(R.string.progress_loading));
        mNetwork.getInterviewSlideshow(
                new Network.responseInterviewSlideshowReportListener() {
                    @Override
                    public void onResponse(InterviewSlideshow data) {
                        closeProgressDialog();
                        // A null or empty list leaves the placeholder image shown, the pager
                        // unbuilt and mHasLoadedOnce false, so lazyLoad tries again on a later
                        // call.
                        slideshowList = data.data;
                        if (slideshowList != null && slideshowList.size() > 0) {
                            image.setVisibility(View.GONE);
                            setViewPager();
                            mHasLoadedOnce = true;
                        }
                    }
                },
                new errorListener()
        );


        // Sent right after the slideshow request without waiting for it, so the two replies may
        // arrive in either order.
        mNetwork.getDailyQuestion(
                new Network.responseDailyQuestionReportListener() {
                    @Override
                    public void onResponse(DailyQuestion data) {
                        closeProgressDialog();
                        // A null question hides both entry views and shows the no-question view.
                        // Otherwise the suite name is appended to the content in parentheses,
                        // inside a font tag coloured with Common.questionSuiteNameColor and passed
                        // to setRichText.
                        mQuestion = data.question;
                        if (mQuestion == null) {
                            dailyPractice.setVisibility(View.GONE);
                            microphone.setVisibility(View.GONE);
                            noQuestion.setVisibility(View.VISIBLE);
                        } else {
                            dailyPractice.setVisibility(View.VISIBLE);
                            microphone.setVisibility(View.VISIBLE);
                            noQuestion.setVisibility(View.GONE);

                            questionContent.setRichText(mQuestion.content + "<font color='" + Common.questionSuiteNameColor + "'>(" + mQuestion.suite_name + ")</font>");
                        }
                    }
                },
                new errorListener()
        );
    }


    /**
     * Counts successful replies for this fragment instance. It is never reset, so after the first
     * two replies every later reply closes the dialog at once.
     */
    private int response;

    // 两个请求都返回后才关闭进度框
    public void closeProgressDialog() {
        response++;
        if (response >= 2) {
            mActivity.closeProgressDialog();
        }
    }

    /**
     * Shared by both requests. Any error closes the dialog directly without touching the reply
     * count, and only session errors do more.
     */
    private class errorListener implements Network.responseErrorListener {
        @Override
        public void onResponseError(int errorCode, String errorMessage) {
            mActivity.closeProgressDialog();
            // A missing or invalid session marks the user logged out and opens LoginActivity in a
            // new task that clears the old one, so Back does not return here. Other errors are
            // dropped without notice.
            if (errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR || errorCode == NetworkUtils.ERROR_CODE_NO_SESSION) {
                MyApplication.getInstance().getSpUtil().setLoginStatus(false);
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

}
