/*
 * Shows one batch's header (variety name and stock count) and a paged list of its sub-batches,
 * fetched from batch_list using MyApplication.link plus the id from the "batchId" extra. Paging
 * uses a cursor: id starts at "0", is reset on refresh, and moves to the last row's id whenever a
 * full page of 10 arrives. isRefresh and isLoadMore tell setResult whether to replace or append
 * rows, and stopRefresh clears both after every response. Each row opens ProductDetailsActivity or
 * ReturnProcudtActivity, and two broadcasts trigger a refresh.
 */
package com.dormelix.sangye.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.adapter.CommonAdapter;
import com.dormelix.sangye.adapter.ViewHolder;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.MultiStateView;
import com.dormelix.sangye.view.SerializableMap;
import com.dormelix.sangye.view.XListView;

import java.util.ArrayList;
import java.util.Map;

public class OutPutDetailActivity extends BaseActivity implements XListView.IXListViewListener{

    @BindView(R.id.listview)
    XListView listview;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_num)
    TextView tvNum;

    /**
     * Backing list shared with the adapter; it is only cleared and refilled, never reassigned, so
     * the adapter keeps seeing it.
     */
    private ArrayList<Map<String,String>> datas = new ArrayList<>();
    /**
     * Starts true so the first response replaces the list rather than appending to it.
     */
    private boolean isRefresh = true;
    private boolean isLoadMore = false;
    private CommonAdapter<Map<String,String>> adapter;
    private HttpUtil httpUtil;
    private String url = "http://trace.example/syapps/";
    private String action = "batch_list";
    private String main_id = "0";
    /**
     * Paging cursor sent to the server; "0" requests the first page.
     */
    private String id = "0";
    /**
     * Requested page size; setResult checks the same figure, 10, to decide whether more pages may
     * follow.
     */
    private String pagesize = "10";
    private RefreshReceiver refreshReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.output_detail_view;
    }

    @Override
    protected void initView() {
        initIntent();
        httpUtil = new HttpUtil(this);

        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        // Either action leads to a full reload through onRefresh.
        filter.addAction("RECEIVER_OUP_DETAILS");
        filter.addAction("RECEIVER_OUP_DETAILS_PRODUCE_DETAILS");
        registerReceiver(refreshReceiver,filter);

        initAdapter();
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        // Initial load.
        getData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null){
            main_id = intent.getStringExtra("batchId");
        }
    }

    private void initAdapter() {
        adapter = new CommonAdapter<Map<String, String>>(this,datas,R.layout.item_out_put_detail) {
            @Override
            public void convert(ViewHolder holder, final Map<String, String> item, int position) {

                holder.setText(R.id.tv_picihao, CommonUtils.handString(item.get("batch_no")));
                holder.setText(R.id.tv_ma_num,CommonUtils.handString(item.get("batch_nums")));
                holder.setText(R.id.tv_time,CommonUtils.handString(item.get("create_time")));

                String return_nums = item.get("return_nums");
                View backNumView = holder.getView(R.id.ll_back_num);

                // Only an exact "0" hides the returns row; any other value, including a missing
                // one, shows it.
                if ("0".equals(return_nums)){
                    backNumView.setVisibility(View.GONE);
                }else{
                    backNumView.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_back_num,CommonUtils.handString(return_nums));
                }

                holder.getView(R.id.tv_product_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(OutPutDetailActivity.this,ProductDetailsActivity.class);
                        // The product screen receives both the parent batch id and this row's
                        // batch number.
                        intent.putExtra("main_id",main_id);
                        intent.putExtra("batch_no",item.get("batch_no"));
                        startActivity(intent);
                    }
                });

                holder.getView(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(OutPutDetailActivity.this,ReturnProcudtActivity.class);
                        // The row map is wrapped so it can be passed as a serializable extra.
                        SerializableMap map = new SerializableMap(item);
                        intent.putExtra("data",map);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    private void getData(){
        // For example, the request ends with link + "&main_id=5&id=0&pagesize=10" for the first
        // page.
        String requestUrl = url+action+ MyApplication.link+"&main_id="+main_id+"&id="+id+"&pagesize="+pagesize;

        httpUtil.getData(requestUrl, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String s) {
                setResult(s);
            }

            @Override
            public void initError(VolleyError volleyError) {
                // Failures switch to the error or no-network view and still reset the list's
                // loading state.
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                stopRefresh();
            }

            @Override
            public void initNetWork() {
                multiStateView.setViewState(MultiStateView.ViewState.NETWORK_VIEW);
                stopRefresh();
            }
        });
    }

    private void setResult(String s){
        Map<String,String> map = JsonUtil.parseKeyAndValueToMap(s);
        String code = map.get("code");
        if ("1".equals(code)){

            // The header fields come from the nested "main" object and are updated on every
            // successful page.
            Map<String,String> mainMap = JsonUtil.parseKeyAndValueToMap(map.get("main"));
            if (mainMap != null){
                tvName.setText(CommonUtils.handString(mainMap.get("variety_name")));
                tvNum.setText(CommonUtils.handString(mainMap.get("stock_nums")));
            }

            // This local list shadows the field, so the field is reached as
            // OutPutDetailActivity.this.datas below.
            ArrayList<Map<String,String>> datas = JsonUtil.parseKeyAndValueToMapList(map.get("batch_list"));

            // For example, 10 rows move the cursor to the tenth row's id; 7 rows, or none, mark
            // the list as having no more pages.
            if (datas != null && datas.size() >= 10){
                id = datas.get(datas.size()-1).get("id");

            }else{
                listview.setNoMore(true);
            }

            if (datas != null){
                // Refresh replaces the rows, while load-more appends them to the ones already
                // shown.
                if (isRefresh){
                    OutPutDetailActivity.this.datas.clear();
                    OutPutDetailActivity.this.datas.addAll(datas);
                }else if (isLoadMore){
                    OutPutDetailActivity.this.datas.addAll(datas);
                }
                adapter.notifyDataSetChanged();

                // The empty view appears only when a non-load-more reply has zero rows; an empty
                // extra page keeps the existing content.
                if (datas.size() <= 0 && !isLoadMore){
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }else{
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }else if (isRefresh){
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
            stopRefresh();
        }else{
            // When the code is not "1", the server's message is shown and the current rows are
            // left unchanged.
            showHint(map.get("msg"));
            stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // Resetting the cursor makes the server return the first page again.
        id = "0";
        getData();
    }

    @Override
    public void onLoadMore() {
        // The cursor is left where the last full page set it, so the next page continues after
        // that row.
        isLoadMore = true;
        getData();
    }

    /**
     * Runs after every reply and failure, so neither flag carries over into the next request.
     */
    private void stopRefresh(){
        listview.stopRefresh();
        listview.stopLoadMore();
        isLoadMore = false;
        isRefresh = false;
    }

    @OnClick({R.id.back})
    public void back(){
        finish();
    }

    class RefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the first page for any action the filter admits.
            onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver that initView registered.
        if(refreshReceiver != null){
            unregisterReceiver(refreshReceiver);
        }
    }
}
