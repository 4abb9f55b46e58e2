/*
 * Shows a form for creating or editing a QR-code label record on the server. At start it reads an
 * optional SerializableMap extra. When the extra is present, its values fill the form and set
 * biaoqianId and pinZhongId for an edit. Otherwise a prefix is fetched to fill the second field.
 * The variety list is loaded into list, which the adapter shows in a ListDialog; picking an entry
 * sets both the variety name and pinZhongId. Sending validates the fields, builds a GET query, and
 * on success broadcasts ADD_LABEL_SUCCEED and closes, while AddCodeActivity can be opened for
 * result to add a variety, after which the list reloads.
 */
package com.dormelix.sangye.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.dormelix.sangye.view.FloatLabel;
import com.dormelix.sangye.view.ListDialog;
import com.dormelix.sangye.view.SerializableMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 添加/修改二维码标签的界面
 *
 */

public class AddActivity extends BaseActivity {
    /**
     * Request code for AddCodeActivity. onActivityResult reloads varieties only for this value.
     */
    private static final int RESULT_ADD_CODE = 1;// 新增品种的请求码
    @BindView(R.id.top_title)
    TextView title;
    @BindView(R.id.text_one)
    FloatLabel textOne;
    @BindView(R.id.text_two)
    FloatLabel textTwo;
    @BindView(R.id.text_three)
    FloatLabel textThree;
    @BindView(R.id.text_four)
    FloatLabel textFour;
    @BindView(R.id.text_five)
    FloatLabel textFive;
    /**
     * getPinZhongList fills this list and the adapter built in initAdapter reads it. It is cleared
     * and refilled in place, so the adapter and any open dialog keep seeing the same instance.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<>();
    private CommonAdapter<Map<String, String>> adapter;
    private HttpUtil httpUtil;
    /**
     * Each request URL is this base plus one action: action saves a label, listAction fetches
     * varieties, and maAction fetches a prefix. MyApplication.link comes right after the action.
     */
    private String url = "http://api.example/app/";
    private String action = "qrcode_save";
    private String listAction = "getSeedVaritailList";
    private String maAction = "qrcode_add";
    /**
     * The str fields are written only by isEmpty and read by getMethodSendData, so validation must
     * run before the query is built.
     */
    private String strOne;
    private String strTwo;
    private String strThree;
    private String strFour;
    private String strFive;
    /**
     * pinZhongId stays "0" until an edit record or a dialog pick sets it. It is sent as
     * seed_variety.
     */
    private String pinZhongId = "0";
    /**
     * biaoqianId is null for a new label and holds the record's "id" in edit mode. It decides
     * whether &id= is added to the save query.
     */
    private String biaoqianId;

    @Override
    protected int getLayoutId() {
        return R.layout.add_view;
    }

    @Override
    protected void initView() {
        // httpUtil must exist before initIntentData and getPinZhongList, because both may start
        // requests right away.
        httpUtil = new HttpUtil(this);
        initIntentData();// 初始化数据
        getPinZhongList();//获取品种列表
        // The first two fields cannot take focus, so their text comes only from the dialog pick,
        // the fetched prefix or the edit record, never from typing.
        textOne.getEditText().setFocusable(false);
        textTwo.getEditText().setFocusable(false);
        // The list callback calls adapter.notifyDataSetChanged, so adapter must be set by the time
        // a list response is handled.
        initAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is ignored unless data is non-null and RESULT_OK. Leaving AddCodeActivity
        // with its back button finishes without a result, so nothing reloads.
        if (null != data && resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_ADD_CODE:
                    // The default of true means a RESULT_OK reply without the extra still reloads
                    // the list.
                    if (data.getBooleanExtra("refresh", true)) {
                        getPinZhongList();//新增成功刷新品种数据
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取识别码
     */
    private void getShiBieMa() {
        String partUrl = url + maAction + MyApplication.link;
        httpUtil.getData(partUrl, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String s) {
                Map<String, String> map = JsonUtil.parseKeyAndValueToMap(s);
                String code = map.get("code");
                // Only code "1" counts as success, and the prefix from it goes into textTwo. Any
                // other code shows the server's msg.
                if ("1".equals(code)) {
                    String shiBieM = map.get("prefix");
                    textTwo.setText(shiBieM);
                } else {
                    String msg = map.get("msg");
                    showHint(msg);
                }
            }

            @Override
            public void initError(VolleyError volleyError) {
                showHint("获取单元识别码失败");
            }

            @Override
            public void initNetWork() {
                showHint("无网络");
            }
        });
    }

    /**
     * 获取品种列表
     */
    private void getPinZhongList() {
        String partUrl = url + listAction + MyApplication.link;
        httpUtil.getData(partUrl, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String s) {
                Map<String, String> map = JsonUtil.parseKeyAndValueToMap(s);
                String code = map.get("code");
                if ("1".equals(code)) {
                    String dataList = map.get("list");
                    ArrayList<Map<String, String>> mapList = JsonUtil.parseKeyAndValueToMapList(dataList);
                    // A null or empty list leaves the previous entries in place, so an empty
                    // reload does not clear the dialog.
                    if (null != mapList && mapList.size() > 0) {
                        if (null != list) {
                            list.clear();
                        }
                        list.addAll(mapList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String msg = map.get("msg");
                    showHint(msg);
                }
            }

            @Override
            public void initError(VolleyError volleyError) {
                showHint("获取品种名称失败");
            }

            @Override
            public void initNetWork() {
                showHint("无网络");
            }
        });
    }

    /**
     * 初始化intent数据
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            // A present "data" extra means edit mode, and the title is set to match in both
            // branches.
            SerializableMap bean = (SerializableMap) intent.getSerializableExtra("data");
            if (null != bean) {
                Map<String, String> dataMap = bean.getMap();
                // The "varieties" value is itself a JSON string, parsed into its own map to get
                // the variety's id and variety_name.
                Map<String, String> variteMap = JsonUtil.parseKeyAndValueToMap(dataMap.get("varieties"));
                biaoqianId = dataMap.get("id");
                pinZhongId = variteMap.get("id");//品种id
                textOne.setText(CommonUtils.handString(variteMap.get("variety_name")));//品种名称
                textTwo.setText(CommonUtils.handString(dataMap.get("prefix_no")));//单元识别码
                textThree.setText(CommonUtils.handString(dataMap.get("pack_nums")));//标签个数
                textFour.setText(CommonUtils.handString(dataMap.get("production_name")));//企业名称
                textFive.setText(CommonUtils.handString(dataMap.get("explain")));//识别码说明
                title.setText("修改二维码标签");
            } else {
                getShiBieMa();// 获取识别码
                title.setText("添加二维码标签");
            }
        } else {
            getShiBieMa();// 获取识别码
            title.setText("添加二维码标签");
        }
    }

    /**
     * adapter初始化
     */
    private void initAdapter() {
        // Each dialog row shows the variety_name of one map in list.
        adapter = new CommonAdapter<Map<String, String>>(this, list, R.layout.add_item_view) {
            @Override
            public void convert(ViewHolder viewHolder, Map<String, String> item, int position) {
                viewHolder.setText(R.id.textview, item.get("variety_name"));
            }
        };
    }

    /**
     * 发送数据
     */
    @OnClick(R.id.send)
    public void sendData() {
        // When CommonUtils.isFastClick reports a repeat tap for the 2 * 1000 window, the tap is
        // dropped before validation.
        if (CommonUtils.isFastClick(2 * 1000)) {
            return;
        }
        // isEmpty both checks the fields and loads the str values that getMethodSendData uses.
        if (isEmpty()) {
            return;
        }
        getMethodSendData();
    }

    private void getMethodSendData() {
        String mParams;
        try {
            // A new label is sent when biaoqianId is null, empty or "0". The two branches differ
            // only in the &id= parameter.
            if ("0".equals(biaoqianId) || CommonUtils.isEmpty(biaoqianId)) {
                // Only production_name and explain are URL-encoded as UTF-8; for example "A B"
                // becomes "A+B". The other values are appended as typed.
                mParams = MyApplication.link + "&seed_variety=" + pinZhongId + "&prefix_no=" + strTwo + "&pack_nums="
                        + strThree + "&production_name=" + URLEncoder.encode(strFour, "utf8") + "&explain=" + URLEncoder.encode(strFive, "utf8");
            } else {
                mParams = MyApplication.link + "&id=" + biaoqianId + "&seed_variety=" + pinZhongId + "&prefix_no=" + strTwo + "&pack_nums="
                        + strThree + "&production_name=" + URLEncoder.encode(strFour, "utf8") + "&explain=" + URLEncoder.encode(strFive, "utf8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showHint("新增二维码标签失败");
            return;
        }
        String partUrl = url + action + mParams;
        // Every callback branch dismisses this progress dialog before showing its result.
        showProgressDialog("正在提交...");
        httpUtil.getData(partUrl, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String s) {
                dismissProgressDialog();
                Map<String, String> map = JsonUtil.parseKeyAndValueToMap(s);
                String code = map.get("code");
                if ("1".equals(code)) {
                    Intent intent = new Intent();
                    // Success is announced by a broadcast with this action before the screen
                    // closes. Failure keeps the form open with the server's msg.
                    intent.setAction("com.dormelix.sangye.ADD_LABEL_SUCCEED");
                    sendBroadcast(intent);
                    finish();
                } else {
                    String msg = map.get("msg");
                    showHint(msg);
                }
            }

            @Override
            public void initError(VolleyError volleyError) {
                dismissProgressDialog();
                showHint("新增二维码标签失败");
            }

            @Override
            public void initNetWork() {
                dismissProgressDialog();
                showHint("无网络");
            }
        });
    }

    /**
     * Returns true when a required field is blank after trimming. Fields are checked in order and
     * only the first blank one is reported. textFive is optional.
     */
    private boolean isEmpty() {
        strOne = textOne.getText().toString().trim();
        strTwo = textTwo.getText().toString().trim();
        strThree = textThree.getText().toString().trim();
        strFour = textFour.getText().toString().trim();
        strFive = textFive.getText().toString().trim();
        if (TextUtils.isEmpty(strOne)) {
            showHint("品种名称不能为空");
            return true;
        }
        if (TextUtils.isEmpty(strTwo)) {
            showHint("单元识别码不能为空");
            return true;
        }
        if (TextUtils.isEmpty(strThree)) {
            showHint("标签数量不能为空");
            return true;
        }
        if (TextUtils.isEmpty(strFour)) {
            showHint("进口商名称不能为空");
            return true;
        }
        return false;
    }

    /**
     * 新增品种
     */
    @OnClick(R.id.add_code)
    public void addCode() {
        Intent intent = new Intent(this, AddCodeActivity.class);
        // This request code is the one onActivityResult matches to reload varieties.
        startActivityForResult(intent, RESULT_ADD_CODE);
    }

    /**
     * 选择品种名称
     */
    @OnClick(R.id.select)
    public void select() {
        // The dialog reuses the activity's adapter, so a reload that finishes while it is open
        // shows up in it.
        ListDialog dialog = new ListDialog(this);
        dialog.setTitleText("选择品种名称").setAdapter(adapter).setCancelClickListener(new ListDialog.OnCustomClickListener() {
            @Override
            public void onClick(ListDialog dialog) {
                dialog.dismiss();
            }
        }).setonItemClickListener(new ListDialog.OnCustomOnItemClickListener() {
            @Override
            public void onItemClick(ListDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The instanceof test guards the cast. The unchecked cast relies on list holding
                // only String-to-String maps.
                if (item instanceof Map) {
                    Map<String, String> itemMap = (Map<String, String>) item;
                    String name = itemMap.get("variety_name");
                    textOne.setText(name);
                    // pinZhongId is updated together with the shown name, so the id sent matches
                    // the variety the user sees.
                    pinZhongId = itemMap.get("id");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }
}
