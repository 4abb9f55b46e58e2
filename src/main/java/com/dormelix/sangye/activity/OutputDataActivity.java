/*
 * Shows one stock record handed in as a JSON string under the "data" extra, asks the server for a
 * batch number for it, and collects logistics and optional sales text before moving on to
 * OutputWayActivity. initView parses the record into map and must run before getSerialNumber,
 * which reads the record's "id" and its nested "varieties" object to build the query. next passes
 * on the raw JSON along with the three trimmed field values, so the next screen parses the same
 * record again.
 */
package com.dormelix.sangye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class OutputDataActivity extends BaseActivity
{
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.stock_num)
    TextView stockNum;
    @BindView(R.id.logistics)
    EditText logistics;
    @BindView(R.id.sales_info)
    EditText salesInfo;
    @BindView(R.id.bath_seq)
    EditText bathSeq;

    /**
     * Top-level fields of the record from the "data" extra; its "varieties" entry is itself a JSON
     * string and is parsed again where needed.
     */
    private Map<String,String> map;

    String logistics_text;
    /**
     * Starts empty and is overwritten by isEmpty on each check; it is sent on even when blank,
     * because only batch and logistics are required.
     */
    String salesInfo_text = "";
    String bathSeq_text;
    private String data;
    private HttpUtil httpUtil;

    @Override
    protected int getLayoutId()
    {
        return R.layout.output_data_view;
    }

    @Override
    protected void initView()
    {
        Bundle  bundle = getIntent().getExtras();
        // The record is parsed at two levels: the outer object gives the id and stock count, and
        // the nested "varieties" string gives the variety name.
        if(bundle != null && bundle.containsKey("data")){
            data = bundle.getString("data");
            map = JsonUtil.parseKeyAndValueToMap(bundle.getString("data"));
            Map<String,String> map1 = JsonUtil.parseKeyAndValueToMap(map.get("varieties"));
            name.setText(map1.get("variety_name"));
            stockNum.setText(map.get("stock_nums"));
        }

        httpUtil = new HttpUtil(this);

        getSerialNumber();
    }

    private void getSerialNumber()
    {
        Map<String,String> map_head = JsonUtil.parseKeyAndValueToMap(map.get("varieties"));

        // This local map hides the field, so the record's own id is read through this.map.
        Map<String, String> map = new HashMap<>();
        map.put("email", MyApplication.email);
        map.put("uuid", MyApplication.uuid);
        map.put("password", MyApplication.password);
        map.put("main_id", this.map.get("id"));
        map.put("id", map_head.get("id"));

        httpUtil.getData("http://api.example/syapps/getbatchseq?" + CommonUtils.postToGet(map), new HttpUtil.ResultCallBack()
        {
            @Override
            public void initResult(String result)
            {
                Map<String,String> map = JsonUtil.parseKeyAndValueToMap(result);

                // A code of "0" leaves the batch field as it is so the user can type it; any other
                // code fills it from "bath_seq".
                if(map.get("code").equals("0")){
                    return;
                }
                bathSeq.setText(map.get("bath_seq"));
            }

            @Override
            public void initError(VolleyError error)
            {

            }

            @Override
            public void initNetWork()
            {

            }
        });
    }

    private  boolean isEmpty()
    {
        logistics_text = logistics.getText().toString().trim();
        salesInfo_text = salesInfo.getText().toString().trim();
        bathSeq_text = bathSeq.getText().toString().trim();

        // Batch is checked before logistics, so with both empty only the batch message appears;
        // sales info may be empty.
        if(TextUtils.isEmpty(bathSeq_text)){
            showShortToast("批次号不能为空");
            return  true;
        }else if(TextUtils.isEmpty(logistics_text)){
            showShortToast("物流信息不能为空");
            return  true;
        }
        return  false;
    }

    @OnClick(R.id.next)
    public void next(){
        // isEmpty also stores the trimmed texts in the fields read below, so it must run first.
        if(isEmpty())
            return;

        Intent intent = new Intent(this,OutputWayActivity.class);
        intent.putExtra("data",data);
        intent.putExtra("logistics",logistics_text);
        intent.putExtra("salesInfo",salesInfo_text);
        intent.putExtra("bathSeq",bathSeq_text);
        startActivity(intent);
    }

    @OnClick(R.id.iv_back)
    public void back(){
        finish();
    }

}
