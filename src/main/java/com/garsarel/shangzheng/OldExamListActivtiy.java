/*
 * Lists the past exams of one province, passed in by id and name, and opens the exam screen for
 * the tapped row. initContentView binds the views and sets the title to the province name, then
 * requests the exam list behind a progress dialog. The response replaces the contents of allList
 * and attaches a new ExamListAdapter built on it.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsarel.shangzheng.adapter.ExamListAdapter;
import com.garsarel.shangzheng.data.Exam;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.view.BackBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 历年真题
 */
public class OldExamListActivtiy extends BaseActivity implements AdapterView.OnItemClickListener {

    private BackBar mTitleBar;
    private ListView mListView = null;
    private List<Exam> allList = new ArrayList<Exam>();
    private ExamListAdapter adapter;
    private String provinceName;
    /**
     * Set to 0 when the launching intent has no "provinceId" extra.
     */
    private int provinceId;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_old_exam_list);
        Intent intent = getIntent();
        provinceName = intent.getStringExtra("provinceName");
        provinceId = intent.getIntExtra("provinceId", 0);
        initView();
        loadData();
    }

    private void initView() {
        mTitleBar = (BackBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(provinceName);
        mListView = (ListView) findViewById(R.id.exam_list);
        // Taps go to onItemClick, which reads from adapter; the adapter only exists after the
        // first response.
        mListView.setOnItemClickListener(this);
    }

    private void loadData() {
        showProgressDialog(getResources().getString(R.string.progress_loading));
        mNetwork.getExamList(provinceId, new responseListener(), new errorListener());
    }

    private void setListViewData() {
        adapter = new ExamListAdapter(this, allList);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Exam item = (Exam) adapter.getItem(position);
        Intent intent = new Intent(this, OldExamActivtiy.class);
        // OldExamActivtiy receives the exam's id and name under these extra keys.
        intent.putExtra("examId", item.getId());
        intent.putExtra("questionTypeName", item.getName());
        startActivity(intent);
    }

    private class responseListener implements Network.responseExamListListener {

        @Override
        public void onResponse(List<Exam> dataList) {
            closeProgressDialog();
            // Clearing before adding keeps allList as the same object that is handed to each
            // adapter.
            allList.clear();
            allList.addAll(dataList);
            setListViewData();
        }
    }
}
