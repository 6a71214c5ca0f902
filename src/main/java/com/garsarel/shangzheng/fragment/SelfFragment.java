/*
 * Builds the personal page: a title bar plus text rows, each opening another screen when tapped.
 * All of it is wired once in initView after inflation. The page fetches nothing, so lazyLoad is
 * empty. Its only network use is the sign-out request sent on logout, after which the local login
 * flag is cleared and the login screen replaces the whole task.
 */
package com.garsarel.shangzheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garsarel.shangzheng.AboutActivity;
import com.garsarel.shangzheng.ChangePasswordActivity;
import com.garsarel.shangzheng.CollectQuestionActivity;
import com.garsarel.shangzheng.ErrorQuestionActivity;
import com.garsarel.shangzheng.FeedbackActivity;
import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.SearchActivity;
import com.garsarel.shangzheng.UserReportActivity;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.TitleBar;

public class SelfFragment extends BaseFragment {

    private Context     mContext;

    private TitleBar    mTitleBar;
    private View        mBaseView;

    private TextView    errorQuestion;
    private TextView    collectQuestion;
    private TextView    dataReport;
    private TextView    changePassword;
    private TextView    about;
    private TextView    logout;
    private TextView    feedback;

    private Network     mNetwork;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_myself, null, false);

        // Used only by the logout row to send the sign-out request.
        mNetwork = new Network();

        initView();
        return mBaseView;
    }

    /**
     * Left empty because this page has no content to fetch when it becomes visible.
     */
    @Override
    protected void lazyLoad() {

    }

    private void initView(){

        mTitleBar = (TitleBar)mBaseView.findViewById(R.id.title_bar);
        // The left title-bar button does nothing, and the right one opens search.
        mTitleBar.setDelegate(new TitleBar.TitleBarDelegate() {
            @Override
            public void onLeftClick(CheckedTextView checkedTextView) {

            }

            @Override
            public void onRightClick(CheckedTextView checkedTextView) {

                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);

            }
        });

        // The error-question, collection, report, password, about and feedback rows each start one
        // activity with no extras. The report row opens the same UserReportActivity as the chart
        // in QuestionFragment.
        errorQuestion = (TextView)mBaseView.findViewById(R.id.error_question);
        errorQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ErrorQuestionActivity.class);
                startActivity(intent);

            }
        });

        collectQuestion = (TextView)mBaseView.findViewById(R.id.collect_question);
        collectQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, CollectQuestionActivity.class);
                startActivity(intent);

            }
        });

        dataReport = (TextView)mBaseView.findViewById(R.id.data_report);
        dataReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, UserReportActivity.class);
                startActivity(intent);

            }
        });

        changePassword = (TextView)mBaseView.findViewById(R.id.change_password);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                startActivity(intent);

            }
        });

        about = (TextView)mBaseView.findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);

            }
        });

        feedback = (TextView)mBaseView.findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, FeedbackActivity.class);
                startActivity(intent);

            }
        });

        // The sign-out request carries no listener, so its result is not awaited. The login flag
        // is cleared and LoginActivity starts at once with NEW_TASK | CLEAR_TASK, which removes
        // the current task's activities so back cannot return here.
        logout = (TextView)mBaseView.findViewById(R.id.text_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mNetwork.postSignOut();

                MyApplication.getInstance().getSpUtil().setLoginStatus(false);

                Intent intent = new Intent(SelfFragment.this.mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

    }

}
