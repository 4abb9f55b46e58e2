/*
 * Hosts the four tab fragments after login. initView rebuilds MyApplication's static session
 * fields and link from SharedPreferences, adds all fragments to one container and shows only the
 * label fragment. Tabs switch by hiding three fragments and showing one, either from onClick or
 * from a JOIN_TRUNKO_SUCCEED broadcast that jumps to the pack tab. It also compares the installed
 * versionCode with the server's and, when the server is newer, offers a download through
 * UpgradeDialog and AppUpdateService. Two Back presses within two seconds exit the app.
 */
package com.dormelix.sangye.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.fragment.BackFragment;
import com.dormelix.sangye.fragment.LabelFragment;
import com.dormelix.sangye.fragment.MyFragment;
import com.dormelix.sangye.fragment.PackFragment;
import com.dormelix.sangye.utils.AppUpdateService;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.utils.SharedPreferencesUtils;
import com.dormelix.sangye.view.UpgradeDialog;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {

    private LabelFragment labelFragment;
    private PackFragment packFragment;
    private MyFragment myFragment;
    private BackFragment backFragment;
    private FragmentManager fManager;
    /**
     * Reused field, but each tab switch begins a new transaction before using it.
     */
    private FragmentTransaction transaction;

    @BindView(R.id.main_view_butt2)
    RadioButton butt2;

    private JoinTrunkoReceiver joinTrunkoReceiver;
    private HttpUtil httpUtil;
    /**
     * Installed versionCode; stays 0 until getVersion reads it, and getResult compares against it.
     */
    private int version = 0;
    /**
     * Set in getResult before the dialog appears; startService reads it when the user confirms.
     */
    private String downurl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

        // Each value defaults to "" when LoginActivity has not stored it.
        MyApplication.email = SharedPreferencesUtils.getString("email","");
        MyApplication.password = SharedPreferencesUtils.getString("password","");
        MyApplication.user_id = SharedPreferencesUtils.getString("user_id","");
        MyApplication.address = SharedPreferencesUtils.getString("address","");
        MyApplication.enter_name = SharedPreferencesUtils.getString("enter_name","");
        MyApplication.uuid = SharedPreferencesUtils.getString("uuid","");

        // Built in the same format as LoginActivity builds it, so fragments and other screens can
        // append their parameters to it.
        MyApplication.link = "?email="+ Uri.encode(MyApplication.email) +"&password="+ MyApplication.password +"&user_id="+ MyApplication.user_id+"&uuid="+MyApplication.uuid;

        Log.e("url",  MyApplication.uuid);

        httpUtil = new HttpUtil(this);

        // The fragments must exist before the transaction below adds them.
        initFragment();
        fManager = getSupportFragmentManager();
        transaction = fManager.beginTransaction();
        transaction.add(R.id.main_content, labelFragment);
        transaction.add(R.id.main_content, packFragment);
        transaction.add(R.id.main_content, backFragment);
        transaction.add(R.id.main_content, myFragment);
        // All four are added once and only hidden or shown afterwards, so each fragment keeps its
        // state between tab switches.
        transaction.hide(packFragment).hide(myFragment).hide(backFragment).show(labelFragment);
        transaction.commit();

        initReceiver();
        getVersion();
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        joinTrunkoReceiver = new JoinTrunkoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dormelix.sangye.JOIN_TRUNKO_SUCCEED");

        // Registered here and unregistered in onDestroy.
        registerReceiver(joinTrunkoReceiver,filter);
    }

    class JoinTrunkoReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.dormelix.sangye.JOIN_TRUNKO_SUCCEED".equals(intent.getAction())){
                // Checks the matching radio button so the tab bar agrees with the fragment being
                // shown.
                butt2.setChecked(true);
                transaction = fManager.beginTransaction();
                transaction.hide(myFragment).hide(labelFragment).hide(backFragment).show(packFragment);
                transaction.commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(joinTrunkoReceiver != null){
            unregisterReceiver(joinTrunkoReceiver);
        }
    }

    public void getVersion(){
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            // versionCode, not the version name, is the value compared with the server's number.
            version = packageInfo.versionCode;
            initUpdateVersion();
        } catch (PackageManager.NameNotFoundException e) {
            showShortToast("获取版本号失败!");
        }
    }

    public void initUpdateVersion(){
        // The credentials go into the query string through CommonUtils.postToGet.
        Map<String,String> mapParam = new HashMap<>();
        mapParam.put("email", MyApplication.email);
        mapParam.put("password", MyApplication.password);
        mapParam.put("uuid", MyApplication.uuid);

        httpUtil.getData("http://trace.example/syapps/vesion_android?"+ CommonUtils.postToGet(mapParam), new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String s) {
                getResult(s);
            }

            // Errors and missing network are ignored, so the only result is that no update prompt
            // appears.
            @Override
            public void initError(VolleyError volleyError) {

            }

            @Override
            public void initNetWork() {

            }
        });
    }

    public void getResult(String s){
        Map<String,String> map = JsonUtil.parseKeyAndValueToMap(s);
        // Any code other than "1" ends the check without a prompt.
        if (!map.get("code").equals("1")){
            return;
        }

        Map<String,String> reMap = JsonUtil.parseKeyAndValueToMap(map.get("version"));
        // For example, server 12 against installed 11 prompts; 11 or lower does nothing.
        int newVersion = Integer.parseInt(reMap.get("version"));
        final String content = reMap.get("instructions");

        if (newVersion > version){
            downurl = reMap.get("downurl");
            // The prompt is shown one second later rather than straight away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog(content);
                }
            },1000);
        }
    }

    public void showDialog(String content){
        // Cancel only closes the dialog; confirm closes it and starts the background download.
        UpgradeDialog dialog = new UpgradeDialog(this).setContentText(content).setCancelClickListener(new UpgradeDialog.OnCustomClickListener() {
            @Override
            public void onClick(UpgradeDialog dialog) {
                dialog.dismiss();
            }
        }).setConfirmClickListener(new UpgradeDialog.OnCustomClickListener() {
            @Override
            public void onClick(UpgradeDialog dialog) {
                dialog.dismiss();
                showShortToast("正在后台下载");
                startService();
            }
        });
        // Touching outside does not close it, so one of the two buttons must be pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void startService(){
        AppUpdateService appUpdateService = new AppUpdateService(this);
        // Uses the downurl saved by getResult.
        appUpdateService.downloadAndInstall(downurl);
        showShortToast("正在后台下载");
    }

    /**
     * Time of the last Back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at time t followed by one at t+1500 ms exits; a second press at
            // t+2500 ms only shows the hint again and restarts the window.
            if((System.currentTimeMillis()-mExitTime) > 2000){
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
               MyApplication app = (MyApplication) getApplication();
               app.exit();
            }

            // Back is always consumed here, so the activity is never simply finished by it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        if (labelFragment == null) {
            labelFragment = new LabelFragment();
        }
        if (packFragment == null) {
            packFragment = new PackFragment();
        }
        if (myFragment == null) {
            myFragment = new MyFragment();
        }
        if (backFragment == null) {
            backFragment = new BackFragment();
        }
    }

    /**
     * Each click opens its own transaction. An id not listed below commits an empty transaction
     * and leaves the current tab shown.
     */
    public void onClick(View view) {
        transaction = fManager.beginTransaction();

        switch (view.getId()) {
            case R.id.main_view_butt1:
                transaction.hide(packFragment).hide(myFragment).hide(backFragment).show(labelFragment);
                break;
            case R.id.main_view_butt2:
                transaction.hide(myFragment).hide(labelFragment).hide(backFragment).show(packFragment);
                break;
            case R.id.main_view_butt3:
                transaction.hide(packFragment).hide(labelFragment).hide(myFragment).show(backFragment);
                break;
            case R.id.main_view_butt4:
                transaction.hide(packFragment).hide(labelFragment).hide(backFragment).show(myFragment);
                break;
        }
        transaction.commit();
    }

    /**
     * Does not call super, so nothing, including fragment state, is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }



}
