/*
 * Shows the paged list of packaged batches with their stock, with pull-to-refresh and load-more
 * driven by an id cursor and a page size of 10. Paging uses the same getData, setResult and
 * stopRefresh flow as the unlabelled list. Each row opens an outbound form while stock remains and
 * opens a detail screen for its outbound records. A receiver registered on the host activity
 * refreshes the list on two broadcasts, and onDestroy unregisters it.
 */
package com.dormelix.sangye.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.activity.BaseActivity;
import com.dormelix.sangye.activity.OutPutDetailActivity;
import com.dormelix.sangye.activity.OutputDataActivity;
import com.dormelix.sangye.adapter.CommonAdapter;
import com.dormelix.sangye.adapter.ViewHolder;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.MultiStateView;
import com.dormelix.sangye.view.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 包装 的fragment
 */
public class PackFragment extends BaseFragment implements XListView.IXListViewListener {

    @BindView(R.id.listview)
    XListView listview;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;

    private CommonAdapter<Map<String, String>> adapter;
    private ArrayList<Map<String, String>> datas = new ArrayList<>();
    private HttpUtil httpUtil;
    private BaseActivity activity;
    private BroadcastReceiver receiver;

    /**
     * isRefresh starts true so the first response replaces datas; stopRefresh clears both flags
     * after each response.
     */
    private boolean isRefresh = true;
    private boolean isLoadMore = false;
    private String url = "http://trace.example/syapps/";
    private String action = "product_list";
    /**
     * The id holds "0" for the first page, then the id of the last row of the latest full page.
     */
    private String id = "0";
    private String pagesize = "10";

    @Override
    protected int getLayoutId() {
        return R.layout.pack_view;
    }

    @Override
    protected void initView() {
        // Two broadcasts restart the list: a general refresh request, and JOIN_TRUNKO_SUCCEED,
        // which also scrolls back to the top first.
        this.receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.dormelix.sangye.onRefresh")) {
                    listview.setRefreshing();
                } else if (action.equals("com.dormelix.sangye.JOIN_TRUNKO_SUCCEED")) {
                    listview.setSelection(0);
                    listview.setRefreshing();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dormelix.sangye.onRefresh");
        intentFilter.addAction("com.dormelix.sangye.JOIN_TRUNKO_SUCCEED");
        getActivity().registerReceiver(receiver, intentFilter);

        // The host must extend BaseActivity because showHint is called through it.
        activity = (BaseActivity) getActivity();
        httpUtil = new HttpUtil(this);
        initAdapter();
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver registered in initView on the same activity.
        getActivity().unregisterReceiver(receiver);
    }

    private void getData() {
        // For example, after a full page whose last row had id 120, the next request ends with
        // &id=120&pagesize=10.
        String resultUrl = url + action + MyApplication.link + "&id=" + id + "&pagesize=" + pagesize;
        httpUtil.getData(resultUrl, new HttpUtil.ResultCallBack() {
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
        // Any code other than "1" shows the server's msg and keeps the current rows.
        if ("1".equals(map.get("code"))) {
            ArrayList<Map<String, String>> list = JsonUtil.parseKeyAndValueToMapList(map.get("list"));
            // Ten rows move the cursor to the last row's id and allow another load-more. Fewer
            // rows switch load-more off and leave the cursor unchanged.
            if (list != null && list.size() >= 10) {
                //id为数组列表最后一项的 id
                id = list.get(list.size() - 1).get("id");
                listview.setNoMore(false);
            } else {
                listview.setNoMore(true);
            }
            if (list != null) {
                // A refresh replaces the rows and a load-more appends them, all in the list the
                // adapter shares.
                if (isRefresh) {
                    datas.clear();
                    datas.addAll(list);
                } else if (isLoadMore) {
                    datas.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // An empty first page shows the empty state; an empty load-more page keeps what is
                // already listed.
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
        adapter = new CommonAdapter<Map<String, String>>(getActivity(), datas, R.layout.pack_item_view) {
            @Override
            public void convert(ViewHolder holder, final Map<String, String> item, int position) {
                // varieties arrives as a nested JSON string and is parsed per row for its variety
                // name.
                holder.setText(R.id.tv_name, CommonUtils.handString(JsonUtil.parseKeyAndValueToMap(item.get("varieties")).get("variety_name")));
                holder.setText(R.id.tv_num, CommonUtils.handString(item.get("pack_nums")));
                holder.setText(R.id.tv_store, CommonUtils.handString(item.get("stock_nums")));
                holder.setText(R.id.tv_shibiema, CommonUtils.handString(item.get("prefix_no")));
                holder.setText(R.id.tv_qiyename, CommonUtils.handString(item.get("production_name")));
                holder.setText(R.id.tv_time, CommonUtils.handString(item.get("create_time")));

                TextView output = (TextView) holder.getView(R.id.output);
                // A stock of "0" means the batch is fully shipped: the button turns grey and only
                // shows a toast. Any other value, such as "12", keeps it orange and opens the
                // output form. Both branches set the text, colour and listener, so whatever this
                // view showed before is overwritten.
                if (CommonUtils.handString(item.get("stock_nums")).equals("0")) {
                    output.setText("出库完成");
                    output.setTextColor(Color.parseColor("#999999"));
                    output.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShortToast("已经全部出库");
                        }
                    });
                } else {
                    output.setText("出库");
                    output.setTextColor(Color.parseColor("#FFF5A623"));
                    output.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), OutputDataActivity.class);
                            // The whole row goes to OutputDataActivity as a JSON string built from
                            // the map.
                            intent.putExtra("data", JsonUtil.parseMapToJson(item));
                            startActivity(intent);
                        }
                    });
                }

                holder.getView(R.id.output_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OutPutDetailActivity.class);
                        // The batch's own id is the key for the outbound detail screen.
                        intent.putExtra("batchId", item.get("id"));
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor to "0" restarts paging from the first page.
        isRefresh = true;
        id = "0";
        getData();
    }

    @Override
    public void onLoadMore() {
        // The cursor from the last full page tells the server where to continue.
        isLoadMore = true;
        getData();
    }

    /**
     * Both list animations stop and both flags clear, whichever path produced the response.
     */
    private void stopRefresh() {
        listview.stopRefresh();
        listview.stopLoadMore();
        isRefresh = false;
        isLoadMore = false;
    }

}
