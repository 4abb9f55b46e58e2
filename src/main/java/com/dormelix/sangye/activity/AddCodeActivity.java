/*
 * Adds a seed variety on the server and reports back to AddActivity. Tapping send runs validation,
 * which copies six trimmed field values into the str fields. Those values go into a map that
 * CommonUtils.postToGet turns into a query string for the variety_save URL. On code "1" it returns
 * RESULT_OK with refresh set to true so the caller reloads its variety list; any other response or
 * error shows a hint and keeps the form open.
 */
package com.dormelix.sangye.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.FloatLabel;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增品种Activity
 *
 */

public class AddCodeActivity extends BaseActivity {
    @BindView(R.id.fl_pinzhong)
    FloatLabel flPinzhong;
    @BindView(R.id.fl_zuowu)
    FloatLabel flZuowu;
    @BindView(R.id.fl_zhongzi_type)
    FloatLabel flZhongziType;
    @BindView(R.id.fl_shengding)
    FloatLabel flShengding;
    @BindView(R.id.fl_xukezheng)
    FloatLabel flXukezheng;
    @BindView(R.id.fl_baoziqi)
    FloatLabel flBaoziqi;
    private HttpUtil httpUtil;
    private String url = "http://api.example/app/";
    private String action = "variety_save";
    private String strPinZhong;
    private String strZuoWu;
    private String strZhongziType;
    private String strShengDing;
    private String strXuKeZheng;
    private String strBaoZiqi;
    /**
     * back and send are bound as plain fields and wired in setListener, not through click
     * annotations.
     */
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.send)
    TextView send;

    @Override
    protected int getLayoutId() {
        return R.layout.add_code_view;
    }

    @Override
    protected void initView() {
        // httpUtil must be created before any tap on send can start a request.
        httpUtil = new HttpUtil(this);
        setListener();
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
    }

    private void sendData() {
        // isEmpty fills the str fields read below, so it must run first.
        if (isEmpty())
            return;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("variety_name", strPinZhong);
        paramsMap.put("crop_variety", strZuoWu);
        paramsMap.put("seed_class", strZhongziType);
        paramsMap.put("approval_number", strShengDing);
        paramsMap.put("license_number", strXuKeZheng);
        paramsMap.put("shelf_life", strBaoZiqi);
        String mParams = CommonUtils.postToGet(paramsMap);
        // The generated query follows MyApplication.link, joined with "&".
        String partUrl = url + action + MyApplication.link + "&" + mParams;
        showProgressDialog("正在新增品种...");
        httpUtil.getData(partUrl, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String s) {
                dismissProgressDialog();
                Map<String, String> map = JsonUtil.parseKeyAndValueToMap(s);
                String code = map.get("code");
                if ("1".equals(code)) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("refresh", true);
                    // RESULT_OK with this intent is what AddActivity.onActivityResult needs before
                    // it reloads varieties.
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    String msg = map.get("msg");
                    showHint(msg);
                }
            }

            @Override
            public void initError(VolleyError volleyError) {
                dismissProgressDialog();
                showHint("新增品种失败");
            }

            @Override
            public void initNetWork() {
                dismissProgressDialog();
                showHint("无网络");
            }
        });
    }

    /**
     * Returns true on the first blank required field, in order: variety, crop, seed class, then
     * shelf life. Approval and license numbers may be empty.
     */
    private boolean isEmpty() {
        strPinZhong = flPinzhong.getText().toString().trim();
        strZuoWu = flZuowu.getText().toString().trim();
        strZhongziType = flZhongziType.getText().toString().trim();
        strShengDing = flShengding.getText().toString().trim();
        strXuKeZheng = flXukezheng.getText().toString().trim();
        strBaoZiqi = flBaoziqi.getText().toString().trim();
        if (TextUtils.isEmpty(strPinZhong)) {
            showHint("品种名称不能为空");
            return true;
        }
        if (TextUtils.isEmpty(strZuoWu)) {
            showHint("作物种类不能为空");
            return true;
        }
        if (TextUtils.isEmpty(strZhongziType)) {
            showHint("种子类别不能为空");
            return true;
        }
        if (TextUtils.isEmpty(strBaoZiqi)) {
            showHint("保质期不能为空");
            return true;
        }
        return false;
    }
}
