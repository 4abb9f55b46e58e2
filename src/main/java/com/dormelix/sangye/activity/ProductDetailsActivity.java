/*
 * Shows the outbound product records of one batch in a pull-to-refresh list and lets the user
 * return a single product. initView reads main_id and batch_no from the launching intent, wires
 * the list and fetches the first page. Each response goes through setResult, which fills the batch
 * header and replaces or appends rows according to the isRefresh and isLoadMore flags; stopRefresh
 * then clears both flags. Paging uses a cursor: id holds the last row id of the previous full page
 * and is reset to "0" on refresh. A confirmed return calls backProduct, and its success triggers
 * onRefresh to reload from the first page.
 */
package com.dormelix.sangye.activity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.adapter.CommonAdapter;
import com.dormelix.sangye.adapter.ViewHolder;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.CommodititySucceedDialog;
import com.dormelix.sangye.view.MultiStateView;
import com.dormelix.sangye.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductDetailsActivity extends BaseActivity implements XListView.IXListViewListener {

    @BindView(R.id.iv_top_back)
    ImageView ivTopBack;
    @BindView(R.id.tv_picihao)
    TextView tvPicihao;
    @BindView(R.id.tv_total_num)
    TextView tvTotalNum;
    @BindView(R.id.listview)
    XListView listview;

    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;
    /**
     * Backing list shared with the adapter. It is changed in place and followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same list instance.
     */
    private ArrayList<Map<String, String>> datas = new ArrayList<>();
    private CommonAdapter<Map<String, String>> adapter;

    private HttpUtil httpUtil;
    /**
     * Starts true so the first getData result replaces the list the same way a pull-down refresh
     * does.
     */
    private boolean isRefresh = true;
    private boolean isLoadMore = false;
    private String url = "http://backend.example/syapps/";
    private String action = "productout_list";
    private String backAction = "productretun";
    private String main_id;
    private String batch_no;

    /**
     * Paging cursor sent as the id parameter: "0" asks for the first page, otherwise it is the id
     * of the last row already loaded.
     */
    private String id = "0";
    /**
     * Page size sent to the server; setResult separately uses 10 when deciding whether more pages
     * exist, so the two values belong together.
     */
    private String pagesize = "10";


    /**
     * The adapter must exist before setAdapter, and the initial getData runs with isRefresh true
     * and id "0".
     */
    @Override
    protected void initView() {
        httpUtil = new HttpUtil(this);
        initIntent();
        setListener();
        initAdapter();
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

        getData();
    }

    /**
     * 接收intent带过来的值
     */
    private void initIntent() {
        // When the extras are absent, main_id and batch_no stay null, and string concatenation
        // then puts the text "null" into the request URL.
        Intent intent = getIntent();
        if (intent != null) {
            main_id = intent.getStringExtra("main_id");
            batch_no = intent.getStringExtra("batch_no");
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        ivTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下后退键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key takes the same broadcast-and-finish path as the top-bar arrow.
            // Returning true keeps the default back handling from also running.
            back();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * activity退出做的工作
     */
    private void back() {
        // Both broadcasts go out before finishing so receivers of either action can reload.
        // ReturnProcudtActivity also sends the second action after a successful return.
        Intent intent = new Intent();
        Intent intentRefresh = new Intent();
        intent.setAction("RECEIVER_OUP_DETAILS_PRODUCE_DETAILS");
        intentRefresh.setAction("com.dormelix.sangye.onRefresh");
        sendBroadcast(intent);
        sendBroadcast(intentRefresh);
        finish();
    }

    private void getData() {
        // The query is built by concatenation. For example, main_id 5, batch_no B1 and id 0 give a
        // URL ending "&main_id=5&batch_no=B1&id=0&pagesize=10".
        String data_url = url + action + MyApplication.link + "&main_id=" + main_id + "&batch_no=" + batch_no + "&id=" + id + "&pagesize=" + pagesize;
        httpUtil.getData(data_url, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String result) {
                setResult(result);
            }

            @Override
            public void initError(VolleyError error) {
                // Both failure paths still call stopRefresh, so the pull indicators stop and the
                // mode flags are cleared for the next request.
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


    /**
     * 处理返回之后的数据
     *
     * @param result
     */
    private void setResult(String result) {
        Log.i("jack", result);
        Map<String, String> map = JsonUtil.parseKeyAndValueToMap(result);
        if ("1".equals(map.get("code"))) {//请求成功

            // The batch header comes from the nested seedbath object, not from the row list.
            Map<String, String> seedBathMap = JsonUtil.parseKeyAndValueToMap(map.get("seedbath"));
            tvPicihao.setText(CommonUtils.handString(seedBathMap.get("batch_no")));
            tvTotalNum.setText(CommonUtils.handString(seedBathMap.get("batch_nums")));

            ArrayList<Map<String, String>> listMap = JsonUtil.parseKeyAndValueToMapList(map.get("out_list"));
            // A full page (10 or more rows) means more may exist, so the cursor moves to the last
            // row's id; rows with ids 41 to 50 set id to "50". A shorter page or a null list marks
            // the end and leaves id unchanged.
            if (listMap != null && listMap.size() >= 10) {
                id = listMap.get(listMap.size() - 1).get("id");
                listview.setNoMore(false);
            } else {
                listview.setNoMore(true);
            }
            if (listMap != null) {
                // On refresh the list is replaced, and on load-more the rows are appended. If
                // neither flag is set, the rows are not added, but the header still updates.
                if (isRefresh) {//是下拉刷新操作
                    datas.clear();
                    datas.addAll(listMap);
                } else if (isLoadMore) {//上拉加载更多
                    datas.addAll(listMap);
                }

                //刷新界面
                adapter.notifyDataSetChanged();

                // An empty load-more page keeps the content view because earlier rows are still
                // shown. Only an empty first page or refresh switches to the empty state.
                if (listMap.size() <= 0 && !isLoadMore) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            } else {
                // A null out_list shows the empty state only during a refresh; otherwise the
                // current view is kept.
                if (isRefresh) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }
            stopRefresh();
        } else {
            showHint(map.get("msg"));
            stopRefresh();
        }


    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<Map<String, String>>(this, datas, R.layout.item_product_details) {

            @Override
            public void convert(ViewHolder holder, final Map<String, String> item, int position) {
                holder.setText(R.id.tv_shibeima, CommonUtils.handString(item.get("unit_iden_code")));
                holder.setText(R.id.tv_wuliu_info, CommonUtils.handString(item.get("logistics")));
                holder.setText(R.id.tv_xiaoshou_info, CommonUtils.handString(item.get("sales_info")));
                holder.setText(R.id.tv_create_time, CommonUtils.handString(item.get("create_time")));

                TextView tv_back = (TextView) holder.getView(R.id.tv_go_back);

                // A status of "1" marks a row already returned. The button label changes, and its
                // click only shows a hint instead of opening the confirmation dialog.
                final String status = item.get("status");

                if ("1".equals(status)) {
                    tv_back.setText("已退回");
                } else {
                    tv_back.setText("退回");
                }


                //查询事件
                holder.getView(R.id.tv_see).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductDetailsActivity.this, WebViewActivity.class);
                        intent.putExtra("unit_iden_code", item.get("unit_iden_code"));
                        startActivity(intent);
                    }
                });

                //退货事件
                tv_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if ("1".equals(status)) {
                            showHint("产品已经退回过了...");
                            return;
                        }

                        // Tapping outside cannot dismiss the dialog, so the user must choose
                        // cancel or confirm. Confirm shows a progress dialog and sends the return
                        // for this row's unit code.
                        CommodititySucceedDialog dialog = new CommodititySucceedDialog(ProductDetailsActivity.this).setDialogContent("确定退回该产品？")
                                .setCancleText("取消")
                                .setConfirmText("确定")
                                .setCommoditityListener(new CommodititySucceedDialog.CommoditityListener() {
                                    @Override
                                    public void onCancle(CommodititySucceedDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onConfirm(CommodititySucceedDialog dialog) {
                                        showProgressDialog("正在退回...");

                                        backProduct(item.get("unit_iden_code"), main_id, batch_no);


                                    }
                                });

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
            }
        };

    }


    /**
     * 退货请求
     *
     * @param unitcode
     * @param mainid
     * @param bathNo
     */
    private void backProduct(String unitcode, String mainid, String bathNo) {
        // postToGet turns the parameters into a query string appended after MyApplication.link.
        // The request goes through the same httpUtil.getData call used for the list.
        Map<String, String> map = new HashMap<String, String>();
        map.put("unit_iden_code", unitcode);
        map.put("main_id", mainid);
        map.put("batch_no", bathNo);
        String post_url = url + backAction + MyApplication.link + "&" + CommonUtils.postToGet(map);

        httpUtil.getData(post_url, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String result) {
                dismissProgressDialog();

                Map<String, String> map = JsonUtil.parseKeyAndValueToMap(result);

                // On success the list reloads from the first page, so the returned row shows its
                // new status. Every outcome dismisses the progress dialog first.
                if ("1".equals(map.get("code"))) {
                    //刷新数据
                    onRefresh();

                    showHint(map.get("msg"));


                } else {
                    showHint(map.get("msg"));
                }
            }

            @Override
            public void initError(VolleyError error) {
                dismissProgressDialog();
                showHint("退回失败");
            }

            @Override
            public void initNetWork() {
                dismissProgressDialog();
                showHint("当前无网络");

            }
        });
    }


    @Override
    public void onRefresh() {
        // Resetting id to "0" restarts paging, and isRefresh makes setResult replace the list
        // instead of appending.
        isRefresh = true;
        id = "0";
        getData();
    }

    @Override
    public void onLoadMore() {
        // id keeps the cursor saved from the previous full page, so the request returns the rows
        // after it.
        isLoadMore = true;
        getData();
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Called on every response path, so both pull indicators stop and the next gesture starts
        // with cleared flags.
        listview.stopRefresh();
        listview.stopLoadMore();
        isRefresh = false;
        isLoadMore = false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_details;
    }
}
