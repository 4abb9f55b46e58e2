/*
 * Lists labels with status=1 through the paging base class and lets each row be moved into stock.
 * Clicking a row's join view sends a join_trunko request for that row's id. On the success code
 * the fragment reloads its own list, shows the server message and broadcasts JOIN_TRUNKO_SUCCEED;
 * on any other code it shows the message. It also reloads whenever CREATE_QR_SUCCEED is broadcast.
 */
package com.dormelix.sangye.fragment;

import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.adapter.ViewHolder;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;

import java.util.Map;

/**
 * 已标记 的fragment：已生成二维码的标签，可入库
 */
public class AlreadyLabelFragment extends BaseListFragment {

    private String url = "http://trace.example/syapps/";
    private String action = "qrcode_list";
    private String joinAction = "join_trunko";

    @Override
    protected String getListUrl() {
        // Ends with status=1; the base class adds the paging parameters after it.
        return url + action + MyApplication.link + "&status=1";
    }

    @Override
    protected String getRefreshAction() {
        return "com.dormelix.sangye.CREATE_QR_SUCCEED";
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_already_label;
    }

    @Override
    protected void convert(ViewHolder holder, final Map<String, String> item) {
        // The variety name is nested: the varieties value is itself JSON, so it is parsed into a
        // map before variety_name is read.
        holder.setText(R.id.tv_name, CommonUtils.handString(JsonUtil.parseKeyAndValueToMap(item.get("varieties")).get("variety_name")));
        holder.setText(R.id.tv_num, CommonUtils.handString(item.get("pack_nums")));
        holder.setText(R.id.tv_shibiema, CommonUtils.handString(item.get("prefix_no")));
        holder.setText(R.id.tv_qiyename, CommonUtils.handString(item.get("production_name")));
        holder.setText(R.id.tv_time, CommonUtils.handString(item.get("create_time")));
        // The listener is set again on every convert, so a recycled row always acts on the item it
        // currently shows.
        holder.getView(R.id.tv_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinTrunko(item);
            }
        });
    }

    private void joinTrunko(Map<String, String> item) {
        activity.showProgressDialog("正在入库...");
        httpUtil.getData(url + joinAction + MyApplication.link + "&id=" + item.get("id"), new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String result) {
                activity.dismissProgressDialog();
                Map<String, String> resultMap = JsonUtil.parseKeyAndValueToMap(result);
                if ("1".equals(resultMap.get("code"))) {
                    // Reloads from the first page, so the list reflects the server state after the
                    // join.
                    onRefresh();
                    activity.showShortToast(resultMap.get("msg"));
                    //通知主界面和库存列表
                    Intent intent = new Intent();
                    intent.setAction("com.dormelix.sangye.JOIN_TRUNKO_SUCCEED");
                    activity.sendBroadcast(intent);
                } else {
                    activity.showHint(resultMap.get("msg"));
                }
            }

            @Override
            public void initError(VolleyError error) {
                activity.dismissProgressDialog();
                activity.showHint("入库失败");
            }

            @Override
            public void initNetWork() {
                activity.dismissProgressDialog();
                activity.showHint("无网络");
            }
        });
    }
}
