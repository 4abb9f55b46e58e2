/*
 * Signs a user in. initView prepares a cached device identifier and an optional modal dialog.
 * login checks the two fields, and sendDataToServer sends the account, an MD5 digest of the
 * password and the identifier as a GET query. A successful reply copies the returned user fields
 * into static fields of MyApplication and into SharedPreferences, which MainActivity reads back on
 * later launches, and then replaces this screen with MainActivity. The identifier is built from
 * telephony and Settings values; on API 23+ that waits for the READ_PHONE_STATE grant in
 * onRequestPermissionsResult.
 */
package com.dormelix.sangye.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.utils.SharedPreferencesUtils;
import com.dormelix.sangye.view.CommodititySucceedDialog;
import com.dormelix.sangye.view.FloatLabel;

import java.util.Map;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.phone)
    FloatLabel phone;
    @BindView(R.id.password)
    FloatLabel password;

    private String url = "http://trace.example/syapps/";
    private String action = "login";

    /**
     * Trimmed account text, kept so the success callback can rebuild MyApplication.link from it.
     */
    private String email_text;
    /**
     * Holds the trimmed input until sendDataToServer overwrites it with its digest, so the digest
     * is what goes into MyApplication.link.
     */
    private String password_text;
    private CommodititySucceedDialog dialog;
    /**
     * Stays false when the extra is absent; onResume then does nothing because dialog is still
     * null.
     */
    private boolean isOnlyLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.login_view;
    }

    /**
     * Assigned in initView before initUuid runs, because getuuid and the permission callback both
     * read it.
     */
    TelephonyManager tm;
    String tmDevice, tmSerial, androidId;
    private HttpUtil httpUtil;

    @Override
    protected void initView() {
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        initUuid();
        Bundle extras = getIntent().getExtras();
        // The dialog is built only when the extra is present and false; it is not shown here but
        // by onResume.
        if (extras != null && extras.containsKey("isOnlyLogin")){
            isOnlyLogin = extras.getBoolean("isOnlyLogin");
            if (!isOnlyLogin){
                dialog = new CommodititySucceedDialog(this);
                dialog.setDialogContent("你的账号已于另一台手机登录").setCancleText("退出应用").setConfirmText("重新登录").setCommoditityListener(new CommodititySucceedDialog.CommoditityListener() {
                    @Override
                    public void onCancle(CommodititySucceedDialog dialog) {
                        dialog.dismiss();
                        MyApplication app = (MyApplication) getApplication();
                        // Cancelling leaves the app through MyApplication.exit instead of staying
                        // on the login screen.
                        app.exit();
                    }

                    @Override
                    public void onConfirm(CommodititySucceedDialog dialog) {
                        dialog.dismiss();
                        // Clearing the field stops onResume from showing the dialog again.
                        LoginActivity.this.dialog = null;
                    }
                });
                // Touching outside does not close it, so the user has to pick one of the two
                // buttons.
                dialog.setCanceledOnTouchOutside(false);
            }
        }

        httpUtil = new HttpUtil(this);

        // Pre-fills the account field from the "email_save" preference, or leaves it empty when
        // that key is absent.
        phone.setText(SharedPreferencesUtils.getString("email_save",""));
    }

    private void initUuid() {
        MyApplication.uuid = SharedPreferencesUtils.getString("uuid","");
        // Only computes a new identifier when none is cached, so the same value is reused across
        // launches.
        if (CommonUtils.isEmpty(MyApplication.uuid)){
            getuuid();
        }
    }

    @OnClick(R.id.login)
    public void login(){
        // Trimming first means input made only of spaces counts as empty.
        email_text = phone.getText().trim();
        password_text = password.getText().trim();

        if (TextUtils.isEmpty(email_text)){
            showHint("账号不能为空");
            return;
        }

        if (TextUtils.isEmpty(password_text)){
            showHint("密码不能为空");
            return;
        }

        sendDataToServer();
    }

    private void sendDataToServer(){

        // login re-reads the field on every tap, so a second attempt hashes the raw text again
        // rather than hashing a digest.
        password_text = CommonUtils.MD5(password_text);
        showProgressDialog("登录中...");

        String requestUrl = url+action+"?email="+ Uri.encode(email_text) +"&password="+ password_text +"&uuid="+MyApplication.uuid;
        httpUtil.getData(requestUrl, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String s) {
                dismissProgressDialog();
                Map<String,String> map = JsonUtil.parseKeyAndValueToMap(s);
                // A "code" of "1" means success; any other reply shows the server's "msg" text.
                if ("1".equals(map.get("code"))){

                    // The user record arrives as a nested JSON string under "user" and is parsed
                    // separately.
                    Map<String,String> userMap = JsonUtil.parseKeyAndValueToMap(map.get("user"));
                    MyApplication.email = userMap.get("mobile");
                    MyApplication.password = userMap.get("password");
                    MyApplication.user_id = userMap.get("id");
                    MyApplication.address = userMap.get("address");
                    MyApplication.enter_name = userMap.get("username");
                    // The identifier returned by the server replaces the local one, so later
                    // requests use the server's value.
                    MyApplication.uuid = userMap.get("uuid");
                    // Query prefix that other screens append their own parameters to, for example
                    // OutPutDetailActivity adds "&main_id=…".
                    MyApplication.link = "?email="+ Uri.encode(email_text) +"&password="+ password_text +"&user_id="+ MyApplication.user_id +"&uuid="+ MyApplication.uuid;

                    // Persisted so MainActivity.initView can rebuild the same static fields when
                    // the app starts again.
                    SharedPreferencesUtils.setString("email",MyApplication.email);
                    SharedPreferencesUtils.setString("password",MyApplication.password);
                    SharedPreferencesUtils.setString("user_id",MyApplication.user_id);
                    SharedPreferencesUtils.setString("address",MyApplication.address);
                    SharedPreferencesUtils.setString("enter_name",MyApplication.enter_name);
                    SharedPreferencesUtils.setString("uuid",MyApplication.uuid);

                    Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                    startActivity(intent);
                    // Finishing removes login from the back stack, so Back in MainActivity does
                    // not return here.
                    LoginActivity.this.finish();
                }else{
                    showHint(map.get("msg"));
                }
            }

            @Override
            public void initError(VolleyError volleyError) {
                // Every callback dismisses the progress dialog first, so it never stays up after a
                // reply or failure.
                dismissProgressDialog();
                showHint("登陆失败");
            }

            @Override
            public void initNetWork() {
                dismissProgressDialog();
                showHint("无网络");
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Shows the pending dialog on each resume until confirm clears it; the isShowing check
        // avoids stacking a second show.
        if (!isOnlyLogin && dialog != null){
            if (!dialog.isShowing()){
                dialog.show();
            }
        }
    }

    // Device identifier built from the device id, SIM serial and Android ID
    private void getuuid(){
        // From API 23 the phone-state permission is requested at runtime. Until it is granted,
        // MyApplication.uuid stays at the empty value initUuid read.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
            }else{
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
                androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // Format is "c", then the hash code of the device id text, then the SIM serial,
                // then the Android ID. Concatenating with "" turns a null value into the text
                // "null".
                MyApplication.uuid = "c"+tmDevice.hashCode()+tmSerial+androidId;
                SharedPreferencesUtils.setString("uuid",MyApplication.uuid);
            }
        }else{
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            MyApplication.uuid = "c"+tmDevice.hashCode()+tmSerial+androidId;
            SharedPreferencesUtils.setString("uuid",MyApplication.uuid);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            // 123 matches the request code passed to requestPermissions in getuuid.
            case 123:
                if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    tmDevice = "" + tm.getDeviceId();
                    tmSerial = "" + tm.getSimSerialNumber();
                    androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    MyApplication.uuid = "c"+tmDevice.hashCode()+tmSerial+androidId;
                    SharedPreferencesUtils.setString("uuid",MyApplication.uuid);
                }else{
                    // On denial no identifier is stored, so the login request is sent with an
                    // empty uuid.
                    Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
