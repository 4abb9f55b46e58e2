/*
 * Gives the paging base class the returned-products list request, the broadcast that reloads it
 * and the row layout, and fills each row with four fields of a record.
 */
package com.dormelix.sangye.fragment;

import com.dormelix.sangye.R;
import com.dormelix.sangye.adapter.ViewHolder;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;

import java.util.Map;

/**
 * 退货 的fragment：已退回的产品
 */
public class BackFragment extends BaseListFragment {

    private String url = "http://backend.example/syapps/";
    private String action = "productreturn_list";

    @Override
    protected String getListUrl() {
        // Adds no extra filter; the base class appends &id= and &pagesize=.
        return url + action + MyApplication.link;
    }

    @Override
    protected String getRefreshAction() {
        // Reloads on the shared onRefresh broadcast, not on an action specific to this list.
        return "com.dormelix.sangye.onRefresh";
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_back;
    }

    @Override
    protected void convert(ViewHolder holder, Map<String, String> item) {
        holder.setText(R.id.tv_shibiema, CommonUtils.handString(item.get("unit_iden_code")));
        holder.setText(R.id.tv_name, CommonUtils.handString(item.get("variety_name")));
        holder.setText(R.id.tv_picihao, CommonUtils.handString(item.get("batch_no")));
        holder.setText(R.id.tv_time, CommonUtils.handString(item.get("create_time")));
    }
}
