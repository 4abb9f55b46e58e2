/*
 * Runs a paged list for subclasses. initView sets up the host, the HTTP helper, the refresh
 * receiver and the adapter, then loads the first page. Each request appends the last seen id and a
 * page size of 10 to the subclass URL. A refresh resets id to 0 and replaces the rows, while
 * load-more appends to them. After every response stopRefresh clears both mode flags.
 */
package com.dormelix.sangye.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.activity.BaseActivity;
import com.dormelix.sangye.adapter.CommonAdapter;
import com.dormelix.sangye.adapter.ViewHolder;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.MultiStateView;
import com.dormelix.sangye.view.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分页列表 fragment（已标记、退货）：下拉刷新、加载更多，收到刷新广播时重新加载
 */
public abstract class BaseListFragment extends BaseFragment implements XListView.IXListViewListener {

    @BindView(R.id.listview)
    XListView listview;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;

    private CommonAdapter<Map<String, String>> adapter;
    private ArrayList<Map<String, String>> datas = new ArrayList<>();
    protected HttpUtil httpUtil;
    protected BaseActivity activity;
    private BroadcastReceiver receiver;

    /**
     * Starts true so that the first load from initView replaces the empty list just as a refresh
     * would.
     */
    private boolean isRefresh = true;
    private boolean isLoadMore = false;
    /**
     * Cursor for the next page: the id of the last row received, reset to 0 on refresh.
     */
    private String id = "0";
    private String pagesize = "10";

    /** 列表请求地址（含会话参数），后面接 &id=&pagesize= */
    protected abstract String getListUrl();

    /** 收到后刷新列表的广播 */
    protected abstract String getRefreshAction();

    protected abstract int getItemLayoutId();

    protected abstract void convert(ViewHolder holder, Map<String, String> item);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView() {
        activity = (BaseActivity) getActivity();
        httpUtil = new HttpUtil(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listview.setSelection(0);
                listview.setRefreshing();
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(getRefreshAction()));
        // Drops the position argument and shares datas by reference, so changes made in setResult
        // appear after notifyDataSetChanged.
        adapter = new CommonAdapter<Map<String, String>>(activity, datas, getItemLayoutId()) {
            @Override
            public void convert(ViewHolder holder, Map<String, String> item, int position) {
                BaseListFragment.this.convert(holder, item);
            }
        };
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null only if initView never ran; otherwise it is unregistered from the
        // activity it was registered on.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    private void getData() {
        httpUtil.getData(getListUrl() + "&id=" + id + "&pagesize=" + pagesize, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String result) {
                setResult(result);
            }

            @Override
            public void initError(VolleyError error) {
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
        if ("1".equals(map.get("code"))) {
            ArrayList<Map<String, String>> list = JsonUtil.parseKeyAndValueToMapList(map.get("list"));
            // A page of 10 or more rows means more may follow, so the last row's id becomes the
            // next cursor. For example, 10 rows ending with id 57 make the next request use
            // &id=57, while 4 rows turn load-more off and leave id unchanged.
            if (list != null && list.size() >= 10) {
                id = list.get(list.size() - 1).get("id");
                listview.setNoMore(false);
            } else {
                listview.setNoMore(true);
            }
            if (list != null) {
                if (isRefresh) {
                    datas.clear();
                    datas.addAll(list);
                } else if (isLoadMore) {
                    datas.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // An empty page shows the empty state only on a refresh; an empty load-more page
                // keeps the existing rows visible.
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
            // A code other than "1" shows the server message and leaves the rows and the view
            // state untouched.
            activity.showHint(map.get("msg"));
            stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // Resetting the cursor makes the request fetch the first page again.
        id = "0";
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        getData();
    }

    /**
     * Stops both indicators, whichever one was active, and clears both flags so the next request
     * starts in a clean mode.
     */
    private void stopRefresh() {
        listview.stopRefresh();
        listview.stopLoadMore();
        isRefresh = false;
        isLoadMore = false;
    }
}
