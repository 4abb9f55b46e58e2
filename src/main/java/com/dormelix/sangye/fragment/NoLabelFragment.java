/*
 * Shows the paged list of unlabelled batches from the server, with pull-to-refresh and load-more
 * driven by an id cursor and a fixed page size of 10. getData builds the request, setResult merges
 * the response into the shared datas list using the isRefresh and isLoadMore flags, and
 * stopRefresh ends every response path. Each row can generate a QR code or open the edit screen. A
 * successful generation reloads this list and broadcasts CREATE_QR_SUCCEED. A receiver reacts to
 * ADD_LABEL_SUCCEED by returning to the top and refreshing.
 */
package com.dormelix.sangye.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.activity.AddActivity;
import com.dormelix.sangye.activity.MainActivity;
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

/**
 * 未标记的 的fragment
 */
public class NoLabelFragment extends BaseFragment implements XListView.IXListViewListener {

    @BindView(R.id.listview)
    XListView listview;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;

    private CommonAdapter<Map<String, String>> adapter;
    /**
     * The adapter holds this same list, so setResult changes it in place and then notifies;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Map<String, String>> datas = new ArrayList<>();
    private HttpUtil httpUtil;
    private MainActivity activity;

    /**
     * These flags tell setResult whether to replace or append. The first load counts as a refresh,
     * and stopRefresh clears both after every response.
     */
    private boolean isRefresh = true;
    private boolean isLoadMore = false;
    private String url = "http://trace.example/syapps/";
    private String action = "qrcode_list";
    private String maAction = "qrcode_genrate";
    /**
     * The paging cursor is sent as the id parameter. "0" asks for the first page, and later it
     * holds the id of the last row received.
     */
    private String id = "0";
    private String pagesize = "10";

    //刷新未标记列表广播接收者
    private RefreshNoListReceiver refreshNoListReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_label_list_no;
    }

    @Override
    protected void initView() {
        // The cast means a host other than MainActivity throws a ClassCastException here.
        activity = (MainActivity) getActivity();
        httpUtil = new HttpUtil(this);
        // initReceiver registers through activity, so activity must be set before this call.
        initReceiver();
        initAdapter();
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        getData();
    }

    private void initReceiver() {
        refreshNoListReceiver = new RefreshNoListReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //新增标签成功事件
        intentFilter.addAction("com.dormelix.sangye.ADD_LABEL_SUCCEED");
        activity.registerReceiver(refreshNoListReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshNoListReceiver != null) {
            activity.unregisterReceiver(refreshNoListReceiver);
        }
    }

    private void getData() {
        // For example, after a full first page whose last row had id 57, the next request ends
        // with &id=57&pagesize=10.
        String resultUrl = url + action + MyApplication.link + "&id=" + id + "&pagesize=" + pagesize;
        httpUtil.getData(resultUrl, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String result) {
                setResult(result);
            }

            @Override
            public void initError(VolleyError error) {
                // Network and server failures show their own states, but the rows already loaded
                // stay in datas.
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

    private void setResult(String result) {
        Map<String, String> map = JsonUtil.parseKeyAndValueToMap(result);
        // Only code "1" counts as success; any other code shows the server's msg and leaves the
        // list unchanged.
        if ("1".equals(map.get("code"))) {
            ArrayList<Map<String, String>> list = JsonUtil.parseKeyAndValueToMapList(map.get("list"));
            // A full page of 10 means more may follow, so the cursor moves to the last row's id. A
            // shorter page, say 7 rows, marks the end and leaves the cursor where it was.
            if (list != null && list.size() >= 10) {
                //id为数组列表最后一项的 id
                id = list.get(list.size() - 1).get("id");
                listview.setNoMore(false);
            } else {
                listview.setNoMore(true);
            }
            if (list != null) {
                // A refresh replaces the whole list and a load-more appends to it. If neither flag
                // is set, the rows are left as they are and only the view is notified.
                if (isRefresh) {
                    datas.clear();
                    datas.addAll(list);
                } else if (isLoadMore) {
                    datas.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // The empty state shows only when a non-load-more request returns no rows; an
                // empty load-more page keeps the existing rows visible.
                if (list.size() <= 0 && !isLoadMore) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            } else if (isRefresh) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
            stopRefresh();
        } else {
            activity.showHint(map.get("msg"));
            stopRefresh();
        }
    }

    private void initAdapter() {
        adapter = new CommonAdapter<Map<String, String>>(getActivity(), datas, R.layout.item_no_label) {
            @Override
            public void convert(ViewHolder holder, final Map<String, String> item, int position) {
                // The varieties field is itself a JSON string, so it is parsed again for each row
                // to read variety_name.
                holder.setText(R.id.tv_name, CommonUtils.handString(JsonUtil.parseKeyAndValueToMap(item.get("varieties")).get("variety_name")));
                holder.setText(R.id.tv_num, CommonUtils.handString(item.get("pack_nums")));
                holder.setText(R.id.tv_shibiema, CommonUtils.handString(item.get("prefix_no")));
                holder.setText(R.id.tv_qiyename, CommonUtils.handString(item.get("production_name")));
                holder.setText(R.id.tv_time, CommonUtils.handString(item.get("create_time")));
                holder.setText(R.id.tv_beizhu, CommonUtils.handString(item.get("explain")));

                // item is final, so each click listener acts on the row it was bound with.
                holder.getView(R.id.tv_make_ma).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createQrcode(item);
                    }
                });
                holder.getView(R.id.tv_modify_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, AddActivity.class);
                        // The row map is wrapped in SerializableMap so it can travel as an Intent
                        // extra to AddActivity.
                        intent.putExtra("data", new SerializableMap(item));
                        startActivity(intent);
                    }
                });
            }
        };
    }

    private void createQrcode(final Map<String, String> map) {
        activity.showProgressDialog("正在生成二维码...");
        // Only the row's id is sent; the response carries just a code and a msg.
        String resultUrl = url + maAction + MyApplication.link + "&id=" + map.get("id");
        httpUtil.getData(resultUrl, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String result) {
                // The progress dialog is dismissed first in every callback so it never outlives
                // the request.
                activity.dismissProgressDialog();
                Map<String, String> resultMap = JsonUtil.parseKeyAndValueToMap(result);
                if ("1".equals(resultMap.get("code"))) {
                    // 生产二维码成功 刷新未标记列表
                    onRefresh();
                    activity.showShortToast(resultMap.get("msg"));
                    //发广播通知已标记列表 进行刷新
                    Intent intent = new Intent();
                    intent.setAction("com.dormelix.sangye.CREATE_QR_SUCCEED");
                    activity.sendBroadcast(intent);
                } else {
                    activity.showHint(resultMap.get("msg"));
                }
            }

            @Override
            public void initError(VolleyError error) {
                activity.dismissProgressDialog();
                activity.showHint("生成二维码失败");
            }

            @Override
            public void initNetWork() {
                activity.dismissProgressDialog();
                activity.showHint("无网络");
            }
        });
    }


    @Override
    public void onRefresh() {
        // Resetting the cursor to "0" makes the next request start again from the first page.
        isRefresh = true;
        id = "0";
        getData();
    }

    @Override
    public void onLoadMore() {
        // The cursor stays where the last full page left it, so the request continues after that
        // row.
        isLoadMore = true;
        getData();
    }

    /**
     * Every response path ends here, so both list animations stop and neither flag carries into
     * the next request.
     */
    private void stopRefresh() {
        listview.stopRefresh();
        listview.stopLoadMore();
        isLoadMore = false;
        isRefresh = false;
    }

    //新增标签成功后刷新未标记列表
    class RefreshNoListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.dormelix.sangye.ADD_LABEL_SUCCEED".equals(action)) {
                    // The view jumps to the top so the newly added label, fetched by the refresh,
                    // is in view.
                    listview.setSelection(0);
                    listview.setRefreshing();
                }
            }
        }
    }

}
