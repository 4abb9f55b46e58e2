/*
 * Collects product codes for a return and submits them, either item by item or as a start/end code
 * range for the whole batch. initIntent fills the header and the request ids from a
 * SerializableMap extra, and the radio buttons switch isAllBack and which input panel is visible.
 * Per-item codes arrive through the scan service listener registered in initView and are kept free
 * of duplicates in strings. Range codes come back from CaptureActivity through onActivityResult.
 * startBack checks the active mode and asks for confirmation, then numReturn sends the request,
 * broadcasting refresh actions and finishing on success.
 */
package com.dormelix.sangye.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.CommodititySucceedDialog;
import com.dormelix.sangye.view.SerializableMap;
import com.zxing.android.CaptureActivity;
import com.zxing.android.service.ScanControlService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ReturnProcudtActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.send)
    TextView send;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.batch_num)
    TextView batchNum;
    @BindView(R.id.bath_no)
    TextView bathNo;
    @BindView(R.id.rb_one)
    RadioButton rbOne;
    @BindView(R.id.rb_two)
    RadioButton rbTwo;
    @BindView(R.id.tv_return_num)
    TextView tvReturnNum;
    @BindView(R.id.tv_saoone)
    TextView tvSaoone;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.ll_returnone)
    LinearLayout llReturnone;
    @BindView(R.id.tv_saotwo)
    TextView tvSaotwo;
    @BindView(R.id.back_num)
    TextView backNum;
    @BindView(R.id.tv_start_code)
    EditText tvStartCode;
    @BindView(R.id.tv_end_code)
    EditText tvEndCode;
    @BindView(R.id.ll_returntwo)
    LinearLayout llReturntwo;


    private HttpUtil httpUtil;
    /**
     * Shared scan service obtained in initView. Its listener is cleared in onDestroy so it stops
     * calling into this finished activity.
     */
    private ScanControlService mService;
    private String return_nums;
    private String main_id;
    private String batch_no;
    private String id;


    private String url = "http://backend.example/syapps/";
    private String allAction = "productsallreturn";
    private String numAction = "productsreturn";


    /**
     * Holds the two codes parsed from the range scan: index 0 is the start code and index 1 is the
     * end code.
     */
    private ArrayList<String> stringList = new ArrayList<>();

    /**
     * Scanned per-item codes in scan order, without duplicates. Its size is the return count that
     * is shown and sent.
     */
    private LinkedList<String> strings = new LinkedList<>();
    private boolean isAllBack = false;//是否整批退货


    @Override
    protected void initView() {
        initIntent();
        httpUtil = new HttpUtil(this);
        setListener();

        mService = ScanControlService.getService();
        // The listener returns 0 for a new code and 1 for a code already scanned. A new code is
        // appended as "code;" to the visible list, the count is updated, and the new size is
        // reported to the service with a {"code":"1"} JSON. Scanning A, B, A leaves "A;B;" and a
        // count of 2.
        mService.registerChangeListenter(new ScanControlService.ChangeListenter() {
            @Override
            public int change(String text) {
                if (addText(text)) {
                    tvCode.setText(tvCode.getText().toString() + text + ";");

                    tvReturnNum.setText(strings.size() + "");

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("code", "1");
                    mService.setBack(strings.size(), JsonUtil.parseMapToJson(map));

                    return 0;
                }
                return 1;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mService.registerChangeListenter(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the range scan uses request code 100. Its result must carry a JSON string array
        // under "data" with at least two entries: the first fills the start field and the second
        // fills the end field.
        if (requestCode == 100 && data != null && data.getExtras().containsKey("data")) {
            stringList = (ArrayList) JSON.parseArray(data.getExtras().getString("data"), String.class);
            tvStartCode.setText(stringList.get(0));
            tvEndCode.setText(stringList.get(1));
        }
    }

    /**
     * 添加退货编码
     *
     * @param text
     * @return
     */
    private boolean addText(String text) {
        // Checks every saved code with equals. A duplicate leaves the list unchanged and returns
        // false.
        int size = strings.size();
        for (int i = 0; i < size; i++) {
            if (strings.get(i).equals(text)) {
                return false;
            }
        }
        strings.add(text);
        return true;
    }


    private void setListener() {
        back.setOnClickListener(this);
        tvSaoone.setOnClickListener(this);
        tvSaotwo.setOnClickListener(this);
        send.setOnClickListener(this);
        rbOne.setOnClickListener(this);
        rbTwo.setOnClickListener(this);

    }


    /**
     * 发送请求，退回
     */
    private void startBack() {
        // id, main_id and batch_no from the launching intent are sent in both modes. Each failed
        // check below returns before any dialog is shown.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("main_id", main_id);
        params.put("batch_no", batch_no);

        if (isAllBack) {//整批退回

            // Whole-batch mode reads the range from the two editable fields, which the range scan
            // fills or the user types. Values that are blank after trimming are rejected.
            String startCode = tvStartCode.getText().toString().trim();
            String endCode = tvEndCode.getText().toString().trim();

            if (CommonUtils.isEmpty(startCode)) {
                showHint("开始编码不能为空");
                return;
            }

            if (CommonUtils.isEmpty(endCode)) {
                showHint("结束编码不能为空");
                return;
            }
            params.put("start_unit_code", startCode);
            params.put("end_unit_code", endCode);

        } else {//按件退回
            // Per-item mode needs both non-empty displayed text and at least one saved code.
            String tvCodeStr = tvCode.getText().toString().trim();
            int count = strings.size();
            if (CommonUtils.isEmpty(tvCodeStr) || count <= 0) {
                showHint("退回识别码不能为空");
                return;
            }

            // Codes are joined with no separator, so "A" and "B" give unit_code "AB" and
            // return_nums "2".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < count; i++) {
                sb.append(strings.get(i));
            }
            params.put("return_nums", count + "");
            params.put("unit_code", sb.toString());
        }

        CommodititySucceedDialog dialog = new CommodititySucceedDialog(this).setDialogContent("确定退回扫描产品？")
                .setCancleText("取消")
                .setConfirmText("确定")
                .setCommoditityListener(new CommodititySucceedDialog.CommoditityListener() {
                    @Override
                    public void onCancle(CommodititySucceedDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(CommodititySucceedDialog dialog) {
                        // The URL is built only on confirm, from the params already assembled, and
                        // both modes use numAction.
                        String url_back = url + numAction + MyApplication.link + "&" + CommonUtils.postToGet(params);
                        numReturn(url_back);
                    }
                });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 接收intent传递过来的Map数据
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // All fields stay null if the extra or its map is missing. The header views are
            // written here, so this must run after the views are bound.
            SerializableMap serializableMap = (SerializableMap) intent.getSerializableExtra("data");
            if (serializableMap != null) {
                Map<String, String> map = serializableMap.getMap();

                if (map != null) {
                    return_nums = map.get("return_nums");
                    main_id = map.get("main_id");
                    batch_no = map.get("batch_no");
                    id = map.get("id");


                    name.setText(map.get("variety_name"));
                    batchNum.setText(map.get("batch_nums"));
                    backNum.setText(map.get("return_nums"));
                    bathNo.setText(batch_no);
                }
            }
        }
    }


    /**
     * 退回的数据请求
     *
     * @param url_back
     */
    private void numReturn(String url_back) {
        showProgressDialog("正在退回...");
        httpUtil.getData(url_back, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String result) {
                dismissProgressDialog();
                Log.i("ReturnProcudtActivity", result);
                Map<String, String> resultMap = JsonUtil.parseKeyAndValueToMap(result);

                // Success sends two broadcasts so list screens can reload, then closes. A failure
                // keeps the activity open with the entered codes intact.
                if ("1".equals(resultMap.get("code"))) {//退货成功

                    Intent intent = new Intent();
                    intent.setAction("RECEIVER_OUP_DETAILS");
                    sendBroadcast(intent);


                    Intent intentRefresh = new Intent();
                    intentRefresh.setAction("com.dormelix.sangye.onRefresh");
                    sendBroadcast(intentRefresh);


                    finish();

                } else {
                    showHint(resultMap.get("msg"));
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

    /**
     * 整批退回
     *
     * @param main_id
     * @param batch_no
     * @param id
     */
    private void backProduct(String main_id, String batch_no, String id) {
        // Builds a whole-batch return URL from only the three ids, with no code range. On success
        // it broadcasts only RECEIVER_OUP_DETAILS before finishing.
        String url_back = url + allAction + MyApplication.link + "&main_id=" + main_id +
                "&batch_no=" + batch_no + "&id=" + id;
        showProgressDialog("正在退回...");
        httpUtil.getData(url_back, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String result) {
                dismissProgressDialog();
                Map<String, String> map = JsonUtil.parseKeyAndValueToMap(result);
                if ("1".equals(map.get("code"))) {
                    showHint(map.get("msg"));


                    Intent intent = new Intent();
                    intent.setAction("RECEIVER_OUP_DETAILS");
                    sendBroadcast(intent);

                    finish();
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
    public void onClick(View v) {
        int id = v.getId();
        // The capture intent is built on every click, but only the two scan cases start it.
        Intent intent = new Intent(this, CaptureActivity.class);
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.rb_one://单件退货

                isAllBack = false;

                llReturnone.setVisibility(View.VISIBLE);

                llReturntwo.setVisibility(View.GONE);
                break;
            case R.id.rb_two://整批退货

                isAllBack = true;

                llReturntwo.setVisibility(View.VISIBLE);

                llReturnone.setVisibility(View.GONE);
                break;
            case R.id.tv_saoone://按件退货扫码
                // Type 0 starts per-item scanning and passes the current count as a string.
                // Scanned codes come back through the scan service listener, not as an activity
                // result.
                intent.putExtra("type", 0);
                intent.putExtra("size", strings.size() + "");
                startActivity(intent);
                break;
            case R.id.tv_saotwo://整批退货扫码
                // Type 1 scans a range, and its codes return to onActivityResult under request
                // code 100.
                intent.putExtra("type", 1);
                startActivityForResult(intent, 100);
                break;
            case R.id.send:

                startBack();
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_return;
    }
}
