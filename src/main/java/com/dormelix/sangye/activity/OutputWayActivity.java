/*
 * Runs the final outbound submission for one record in one of three modes picked from a dialog:
 * mode 0 submits each scanned code as it arrives, mode 1 submits a start and end code range
 * returned by the scanner screen, and mode 2 submits the whole batch after the user retypes the
 * batch number. Scans reach the activity through a listener registered on the shared
 * ScanControlService, which calls sendResult for each new code; sendhttp then reports the outcome
 * back to that service with the running count. Request parameters come from the JSON record and
 * the logistics, sales and batch texts passed from OutputDataActivity. isStart marks the first
 * accepted single scan and locks the mode, and exits then broadcast a refresh action and reopen
 * MainActivity.
 */
package com.dormelix.sangye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.adapter.CommonAdapter;
import com.dormelix.sangye.adapter.ViewHolder;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.BigListDialog;
import com.dormelix.sangye.view.MultiStateView;
import com.zxing.android.CaptureActivity;
import com.zxing.android.service.ScanControlService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OutputWayActivity extends BaseActivity
{
    @BindView(R.id.bath_seq_affirm)
    EditText bathSeqAffirm;

    /**
     * Filled only by isEmpty in mode 2, from the confirmation field and the read-only batch view.
     */
    String bathSeqAffirm_text;
    String bathSeq_text;


    @BindView(R.id.logistics)
    TextView logistics;
    @BindView(R.id.sales_info)
    TextView salesInfo;
    @BindView(R.id.select_way)
    TextView selectWay;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;
    @BindView(R.id.bath_seq)
    TextView bathSeq;
    @BindView(R.id.start_code)
    TextView startCode;
    @BindView(R.id.end_code)
    TextView endCode;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.triangle)
    ImageView triangle;
    @BindView(R.id.sales_info_view)
    LinearLayout salesInfoView;
    @BindView(R.id.start_scan_view)
    LinearLayout startScanView;
    @BindView(R.id.scan_size)
    TextView scanSize;

    /**
     * Codes the server accepted in mode 0, in scan order; it backs listAdapter, and its size is
     * the count shown in scanSize and passed to the scan service.
     */
    private ArrayList<String> datalist = new ArrayList<>();
    /**
     * The three mode labels; their positions 0, 1 and 2 are the values the selection dialog stores
     * in type.
     */
    private ArrayList<String> selectlist = new ArrayList<>();
    /**
     * Current mode, 0 until the dialog picks another; sendData, isEmpty, startScan and the result
     * callbacks all branch on it.
     */
    private int type = 0;
    private CommonAdapter<String> adapter;
    private CommonAdapter<String> listAdapter;

    /**
     * Top-level fields of the record JSON; its "varieties" entry is parsed again on each
     * submission to get the nested id and variety name.
     */
    private Map<String,String> data;

    private ScanControlService mService;

    /**
     * Last code taken by the scan listener; the success callback appends whatever this holds when
     * the response arrives.
     */
    String scan_text = "";

    private HttpUtil httpUtil;

    // Returns false when the code has already been scanned
    private boolean isNewCode(String code)
    {
        int size = datalist.size();
        for (int i = 0; i < size; i++) {
            if(datalist.contains(code)){
                return false;
            }
        }
        return true;
    }

    /**
     * Set after the first successful single scan; it blocks mode changes and makes back, send and
     * the back key broadcast a refresh before returning to MainActivity.
     */
    boolean isStart = false;

    @Override
    protected int getLayoutId()
    {
        return R.layout.output_way_view;
    }

    @Override
    protected void initView()
    {
        selectlist.add("零散出库");
        selectlist.add("分段出库");
        selectlist.add("整批出库");

        Bundle  bundle = getIntent().getExtras();
        // Sales info is optional; when empty its row is hidden and salesInfo stays blank, which
        // later keeps "sales_info" out of the request.
        if(bundle != null && bundle.containsKey("bathSeq")){
            bathSeq.setText(bundle.getString("bathSeq"));
            logistics.setText(bundle.getString("logistics"));
            if(TextUtils.isEmpty(bundle.getString("salesInfo")))
                salesInfoView.setVisibility(View.GONE);
            else
                salesInfo.setText(bundle.getString("salesInfo"));

            data = JsonUtil.parseKeyAndValueToMap(bundle.getString("data"));
        }
        httpUtil = new HttpUtil(this);
        mService = ScanControlService.getService();
        // The service is shared, so this listener replaces any earlier one and is cleared in
        // onDestroy; it returns 0 when a new code is taken and submitted, 1 when the code is
        // already in datalist.
        mService.registerChangeListenter(new ScanControlService.ChangeListenter()
        {
            @Override
            public int change(String code)
            {
                if(isNewCode(code)){
                    scan_text = code;

                    // Submission is asynchronous and datalist grows only on a successful response,
                    // so the same code scanned again before then still passes isNewCode.
                    sendResult();

                    return 0;
                }
                return 1;
            }
        });
        initAdapter();
        listview.setAdapter(listAdapter);
    }

    private void initAdapter()
    {
        // Drives the mode dialog, one row per label in selectlist.
        adapter = new CommonAdapter<String>(this, selectlist, R.layout.add_item_view)
        {
            @Override
            public void convert(ViewHolder holder, String item, int position)
            {
                holder.setText(R.id.textview, item);
            }
        };

        // Shows accepted codes straight from datalist, so sendhttp calls notifyDataSetChanged
        // after each add.
        listAdapter = new CommonAdapter<String>(this, datalist, R.layout.add_item_list_view)
        {
            @Override
            public void convert(ViewHolder holder, String item, int position)
            {
                holder.setText(R.id.textview, item);
            }
        };
    }

    @OnClick(R.id.select_way)
    public void selectWay(){
        if(isStart){
            showShortToast("已经开始提交不能更换模式");
            return;
        }
        BigListDialog dialog = new BigListDialog(this);
        dialog.setAdapter(adapter)
                .setCancelClickListener(new BigListDialog.OnCustomClickListener()
                {
                    @Override
                    public void onClick(BigListDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .setonItemClickListener(new BigListDialog.OnCustomOnItemClickListener()
                {
                    @Override
                    public void onItemClick(BigListDialog dialog, AdapterView<?> parent, View view, int position, long id)
                    {
                        Object object = parent.getItemAtPosition(position);
                        if(object instanceof String){
                            selectWay.setText((String)object);

                            // The list position becomes type directly; modes 0 and 1 show the scan
                            // button while mode 2 hides it, and each mode sets its own
                            // MultiStateView state for the input area.
                            switch (position){
                                case 0:
                                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                                    startScanView.setVisibility(View.VISIBLE);
                                    type = 0;
                                    break;
                                case 1:
                                    multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                                    startScanView.setVisibility(View.VISIBLE);
                                    type = 1;
                                    break;
                                case 2:
                                    multiStateView.setViewState(MultiStateView.ViewState.NETWORK_VIEW);
                                    startScanView.setVisibility(View.GONE);
                                    type = 2;
                                    break;
                            }
                        }
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    private ArrayList<String> strList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 100 is the range scan started in mode 1; the JSON array reply is read as two
        // codes, so ["A100","A200"] sets start A100 and end A200.
        if(requestCode==100 && data!=null && data.getExtras().containsKey("data")){
            strList = (ArrayList)JSON.parseArray(data.getExtras().getString("data"), String.class);
            startCode.setText(strList.get(0));
            endCode.setText(strList.get(1));
        }
    }

    private  boolean isEmpty()
    {
        // Mode 0 has nothing to check, since codes are submitted one at a time from the scanner.
        switch (type){
            case 0:
                break;
            case 1:
                start_code_text = startCode.getText().toString().trim();
                end_code_text = endCode.getText().toString().trim();

                if(TextUtils.isEmpty(start_code_text)){
                    showShortToast("开始编码不能为空");
                    return  true;
                }else if(TextUtils.isEmpty(end_code_text)){
                    showShortToast("结束编码不能为空");
                    return  true;
                }
                break;
            case 2:

                bathSeq_text = bathSeq.getText().toString();
                bathSeqAffirm_text = bathSeqAffirm.getText().toString();

                // Compared without trimming, so a trailing space in the confirmation makes the two
                // texts differ.
                if(!bathSeq_text.equals(bathSeqAffirm_text)){
                    showShortToast("两个批次号不相符");
                    return  true;
                }
                break;
        }

        return  false;
    }

    @OnClick(R.id.send)
    public void sendData(){

        // In mode 0 the send button only leaves: submissions already happened per scan, so it
        // returns to MainActivity, broadcasting a refresh first if any code was accepted.
        if(type == 0){
            if (isStart) {
                Intent intent = new Intent();
                intent.setAction("com.dormelix.sangye.onRefresh");
                sendBroadcast(intent);
            }
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
            finish();
            return;
        }

        // Returns without sending when CommonUtils.isFastClick(2000) reports a repeated press.
        if(CommonUtils.isFastClick(2000))
            return ;

        if(isEmpty())
            return ;

        // Every sendhttp callback dismisses this progress dialog.
        showProgressDialog("提交中...");

        Map<String, String> map_head = JsonUtil.parseKeyAndValueToMap(data.get("varieties"));

        Map<String, String> map = new HashMap<>();
        map.put("email", MyApplication.email);
        map.put("uuid", MyApplication.uuid);
        map.put("password", MyApplication.password);
        map.put("user_id", MyApplication.user_id);
        map.put("main_id", data.get("id"));
        map.put("id", map_head.get("id"));
        map.put("varieties_id", data.get("varieties_id"));
        map.put("prefix_no", data.get("prefix_no"));
        map.put("variety_name", map_head.get("variety_name"));
        map.put("batch_no", bathSeq.getText().toString());
        map.put("logistics", logistics.getText().toString());

        if(!TextUtils.isEmpty(salesInfo.getText().toString()))
            map.put("sales_info", salesInfo.getText().toString());

        switch (type){
            case 0:
                break;
            case 1:
                // The range uses the first and last entries of strList; with a two-element reply
                // these are the start and end codes shown on screen.
                map.put("start_unit_code",strList.get(0));
                map.put("end_unit_code",strList.get(strList.size() -1));
                sendhttp(map,"productout?");
                break;
            case 2:
                sendhttp(map,"productbatchdelivery?");
                break;
        }
    }

    private void sendhttp(Map<String,String> map,String url)
    {
        // The endpoint name ends in "?", so the parameters encoded by CommonUtils.postToGet follow
        // it directly as the query string.
        httpUtil.getData("http://api.example/syapps/"+url+CommonUtils.postToGet(map), new HttpUtil.ResultCallBack()
        {
            @Override
            public void initResult(String result)
            {
                dismissProgressDialog();
                Map<String, String> resultMap = JsonUtil.parseKeyAndValueToMap(result);

                // Single-scan replies never navigate; every outcome goes to the scan service with
                // the current count, so after a third accepted code it receives setBack(3,
                // result).
                if(type == 0){
                    if(resultMap.get("code").equals("1")){
                        datalist.add(scan_text);
                        scanSize.setText(""+datalist.size());
                        listAdapter.notifyDataSetChanged();

                        triangle.setVisibility(View.GONE);

                        isStart = true;
                    }
                    mService.setBack(datalist.size(),result);

                }else if(resultMap.get("code").equals("1")){
                    Intent intent = new Intent();
                    intent.setAction("com.dormelix.sangye.onRefresh");
                    sendBroadcast(intent);
                    showShortToast("提交成功");
                    Intent intent1 = new Intent(OutputWayActivity.this, MainActivity.class);
                    startActivity(intent1);
                }else{
                    showShortToast(resultMap.get("msg"));
                }
            }

            @Override
            public void initError(VolleyError error)
            {
                dismissProgressDialog();
                showShortToast("提交失败");
                // The scan service gets a reply shaped like the server's, with code "0", so it can
                // treat a failed request the same way as a rejected code.
                if(type == 0)
                    mService.setBack(datalist.size(), "{\"code\":\"0\",\"msg\":\"提交失败\"}");
            }

            @Override
            public void initNetWork()
            {
                dismissProgressDialog();
                showShortToast("无网络");
                if(type == 0)
                    mService.setBack(datalist.size(), "{\"code\":\"0\",\"msg\":\"无网络\"}");
            }
        });
    }

    /**
     * Builds the same parameters as sendData plus an out count of one and the scanned code, and
     * always posts to the productout endpoint.
     */
    public void sendResult()
    {
        Map<String, String> map_head = JsonUtil.parseKeyAndValueToMap(data.get("varieties"));

        Map<String, String> map = new HashMap<>();
        map.put("email", MyApplication.email);
        map.put("uuid", MyApplication.uuid);
        map.put("password", MyApplication.password);
        map.put("user_id", MyApplication.user_id);
        map.put("main_id", data.get("id"));
        map.put("id", map_head.get("id"));
        map.put("varieties_id", data.get("varieties_id"));
        map.put("prefix_no", data.get("prefix_no"));
        map.put("variety_name", map_head.get("variety_name"));
        map.put("batch_no", bathSeq.getText().toString());
        map.put("logistics", logistics.getText().toString());
        if(!TextUtils.isEmpty(salesInfo.getText().toString()))
            map.put("sales_info", salesInfo.getText().toString());
        map.put("out_nums", "1");
        map.put("unit_code",scan_text);
        sendhttp(map,"productout?");
    }


    @OnClick(R.id.back)
    public void back(){

        // In mode 0 after an accepted scan, the list screen is told to refresh and MainActivity is
        // reopened; every path then finishes this screen.
        if(type == 0){
            if(isStart){
                Intent intent = new Intent();
                intent.setAction("com.dormelix.sangye.onRefresh");
                sendBroadcast(intent);
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);
                finish();
            }
        }

        finish();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters from the shared scan service so later scans no longer reach this closed
        // activity.
        mService.registerChangeListenter(null);
    }

    @Override
    public void onBackPressed()
    {
        // Same exit rule as back, then the default back handling finishes the activity.
        if(type == 0){
            if(isStart){
                Intent intent = new Intent();
                intent.setAction("com.dormelix.sangye.onRefresh");
                sendBroadcast(intent);
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);
                finish();
            }
        }
        super.onBackPressed();
    }

    String end_code_text;
    String start_code_text;

    @OnClick(R.id.start_scan)
    public void startScan(){
        Intent intent = new Intent(this,CaptureActivity.class);
        // The scanner screen gets the mode; in mode 0 it also gets the current count and reports
        // codes through the service listener, while mode 1 waits for a result under request code
        // 100, and mode 2 starts nothing.
        intent.putExtra("type",type);

        switch (type){
            case 0:
                intent.putExtra("size",scanSize.getText().toString());
                startActivity(intent);
                break;
            case 1:
                startActivityForResult(intent,100);
                break;


        }
    }

}
