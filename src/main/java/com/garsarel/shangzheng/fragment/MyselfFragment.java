/*
 * Shows the user's own page as a list of rows, each opening another screen, plus a title bar whose
 * right button opens search. onCreateView keeps the host activity as the context, inflates the
 * layout, creates a Network instance, and lets initView wire every listener. Logging out sends a
 * sign-out request, clears the stored login flag and restarts at the login screen in a fresh task.
 * lazyLoad is empty, so becoming visible triggers no loading here.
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
import com.garsarel.shangzheng.ExaminationListActivity;
import com.garsarel.shangzheng.ExercisesHistoryActivity;
import com.garsarel.shangzheng.FeedbackActivity;
import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.SearchActivity;
import com.garsarel.shangzheng.UserReportActivity;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.TitleBar;

public class MyselfFragment extends BaseFragment {
    private TitleBar mTitleBar;
    private View mBaseView;
    private Context mContext;
    private Network mNetwork;
    private TextView errorQuestion;
    private TextView collectQuestion;
    private TextView history;
    private TextView dataReport;
    private TextView changePassword;
    private TextView about;
    private TextView feedback;
    private TextView logout;
    private TextView questionExamination;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every listener below starts its activity from this context, so it must be set before
        // initView runs.
        mContext = getActivity();
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        mBaseView = inflater.inflate(R.layout.fragment_myself, null, false);
        // Used only by the logout row.
        mNetwork = new Network();
        initView();
        return mBaseView;
    }

    /**
     * Nothing on this screen comes from the network, so the visibility hook has no work.
     */
    @Override
    protected void lazyLoad() {
    }

    private void initView() {
        mTitleBar = (TitleBar) mBaseView.findViewById(R.id.title_bar);
        // Only the right button does anything; the left click is left empty.
        mTitleBar.setDelegate(new TitleBar.TitleBarDelegate() {
            @Override
            public void onLeftClick(CheckedTextView checkedTextView) {
            }

            @Override
            public void onRightClick(CheckedTextView checkedTextView) {
                Intent intent = new Intent(mContext,SearchActivity.class);
                startActivity(intent);
            }
        });

        errorQuestion = (TextView) mBaseView.findViewById(R.id.question_error);
        errorQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,ErrorQuestionActivity.class);
                startActivity(intent);
            }
        });

        // Each row below follows one pattern: find the view, then start a single activity on click
        // with no extras.
        questionExamination = (TextView) mBaseView.findViewById(R.id.question_examination);
        questionExamination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,ExaminationListActivity.class);
                startActivity(intent);
            }
        });

        collectQuestion = (TextView) mBaseView.findViewById(R.id.question_collect);
        collectQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,CollectQuestionActivity.class);
                startActivity(intent);
            }
        });

        history = (TextView) mBaseView.findViewById(R.id.question_history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,ExercisesHistoryActivity.class);
                startActivity(intent);
            }
        });

        dataReport = (TextView) mBaseView.findViewById(R.id.data_report);
        dataReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,UserReportActivity.class);
                startActivity(intent);
            }
        });

        changePassword = (TextView) mBaseView.findViewById(R.id.change_password);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        about = (TextView) mBaseView.findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,AboutActivity.class);
                startActivity(intent);
            }
        });

        feedback = (TextView) mBaseView.findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,FeedbackActivity.class);
                startActivity(intent);
            }
        });

        logout = (TextView) mBaseView.findViewById(R.id.text_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login flag is cleared right after this call, without using any result from
                // it.
                mNetwork.postSignOut();
                // Cleared before the login screen starts, so the stored state already reads as
                // logged out when it appears.
                MyApplication.getInstance().getSpUtil().setLoginStatus(false);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back
                // from the login screen cannot return to this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }
}
