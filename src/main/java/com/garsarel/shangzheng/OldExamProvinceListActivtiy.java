/*
 * First of the past-exam screens: fetches the province list, shows it, and opens
 * OldExamListActivtiy for the tapped province. The list is requested behind a progress dialog as
 * soon as the views are bound. Each response refills allList and attaches a new
 * ProvinceListAdapter over it.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsarel.shangzheng.adapter.ProvinceListAdapter;
import com.garsarel.shangzheng.data.Province;
import com.garsarel.shangzheng.network.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 历年真题省列表
 */
public class OldExamProvinceListActivtiy extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mProvinceListView = null;
    /**
     * Filled only by the response callback; the adapter reads this list.
     */
    private List<Province> allList = new ArrayList<Province>();
    private ProvinceListAdapter adapter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_old_exam_province_list);
        initView();
        loadData();
    }

    private void initView() {
        mProvinceListView = (ListView) findViewById(R.id.province_list);
        mProvinceListView.setOnItemClickListener(this);
    }

    private void loadData() {
        showProgressDialog(getResources().getString(R.string.progress_loading));
        mNetwork.getProvinceList(new responseListener(), new errorListener());
    }

    private void setListViewData() {
        adapter = new ProvinceListAdapter(this, allList);
        mProvinceListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Province item = (Province) adapter.getItem(position);
        Intent intent = new Intent(this, OldExamListActivtiy.class);
        // These keys must match the ones OldExamListActivtiy reads, "provinceId" and
        // "provinceName".
        intent.putExtra("provinceId", item.getId());
        intent.putExtra("provinceName", item.getName());
        startActivity(intent);
    }

    private class responseListener implements Network.responseProvinceListListener {

        @Override
        public void onResponse(List<Province> dataList) {
            // Closes the dialog opened in loadData before the list is filled.
            closeProgressDialog();
            allList.clear();
            allList.addAll(dataList);
            setListViewData();
        }
    }
}
