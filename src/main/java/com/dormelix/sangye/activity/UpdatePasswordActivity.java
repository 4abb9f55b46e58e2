/*
 * Changes the signed-in user's password. send checks the three inputs locally, then issues one GET
 * request whose query holds the session parameters and the CommonUtils.MD5 values of the old and
 * new passwords. On the success code it wipes the stored login data except the account email and
 * starts the login screen in a fresh task. Every other outcome leaves the user on this screen with
 * a message. A progress dialog covers the request and is closed in each of the three callbacks.
 */
package com.dormelix.sangye.activity;

import android.content.Intent;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dormelix.sangye.R;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.utils.SharedPreferencesUtils;
import com.dormelix.sangye.view.FloatLabel;

import java.util.Map;

/**
 * 修改密码，成功后重新登录
 */
public class UpdatePasswordActivity extends BaseActivity {

    @BindView(R.id.old_password)
    FloatLabel oldPassword;
    @BindView(R.id.new_password)
    FloatLabel newPassword;
    @BindView(R.id.re_password)
    FloatLabel rePassword;

    private String url = "http://trace.example/syapps/";
    private String action = "update_password";
    /**
     * Built in initView after the views are bound, so send must not run before initView.
     */
    private HttpUtil httpUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.update_password_view;
    }

    @Override
    protected void initView() {
        httpUtil = new HttpUtil(this);
    }

    @OnClick(R.id.send)
    public void send() {
        // Inputs are trimmed before the checks, so a field that holds only spaces counts as empty.
        String oldText = oldPassword.getText().trim();
        String newText = newPassword.getText().trim();
        String reText = rePassword.getText().trim();
        if (TextUtils.isEmpty(oldText)) {
            showHint("原密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(newText)) {
            showHint("新密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(reText)) {
            showHint("确认密码不能为空");
            return;
        }
        // The checks run in order and stop at the first failure. For example, an empty old
        // password together with mismatched new ones reports only the empty old password.
        if (!newText.equals(reText)) {
            showHint("两次输入的新密码不一致");
            return;
        }
        showProgressDialog("正在修改...");
        // The session parameters from MyApplication.link sit between the action and the appended
        // password parameters.
        String requestUrl = url + action + MyApplication.link + "&old_password=" + CommonUtils.MD5(oldText)
                + "&new_password=" + CommonUtils.MD5(newText);
        httpUtil.getData(requestUrl, new HttpUtil.ResultCallBack() {
            @Override
            public void initResult(String result) {
                dismissProgressDialog();
                Map<String, String> map = JsonUtil.parseKeyAndValueToMap(result);
                // The server message is shown whether or not the change succeeded.
                showHint(map.get("msg"));
                if ("1".equals(map.get("code"))) {
                    //与退出账号相同：清空登录信息，保留账号，重新登录
                    String emailStr = MyApplication.email;
                    SharedPreferencesUtils.clearPreference(getApplicationContext(), MyApplication.sangYeSP);
                    SharedPreferencesUtils.setString("email_save", emailStr);
                    Intent intent = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
                    // NEW_TASK combined with CLEAR_TASK removes every existing screen, so pressing
                    // back on the login screen cannot return to the signed-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void initError(VolleyError error) {
                dismissProgressDialog();
                showHint("修改密码失败");
            }

            @Override
            public void initNetWork() {
                dismissProgressDialog();
                showHint("无网络");
            }
        });
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }
}
