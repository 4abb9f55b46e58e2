/*
 * Shows the signed-in name held on the application object and offers two actions: signing out,
 * which wipes the app's stored preferences but keeps the email, and opening the password change
 * screen.
 */
package com.dormelix.sangye.fragment;

import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormelix.sangye.R;
import com.dormelix.sangye.activity.LoginActivity;
import com.dormelix.sangye.activity.UpdatePasswordActivity;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.SharedPreferencesUtils;

public class MyFragment extends BaseFragment {

    @BindView(R.id.name)
    TextView name;

    @Override
    protected int getLayoutId() {
        return R.layout.my_view;
    }

    @Override
    protected void initView() {
        name.setText(MyApplication.enter_name);
    }

    /**
     * 退出账号
     */
    @OnClick(R.id.exit_user)
    public void exitUser() {
        //把登录时存入的邮箱取出并保存
        String emailStr = MyApplication.email;
        //清空存储数据信息
        SharedPreferencesUtils.clearPreference(getActivity().getApplicationContext(),MyApplication.sangYeSP);

        //返回登录页面 并存入邮箱
        SharedPreferencesUtils.setString("email_save", emailStr);
        // The email was read before the preferences were cleared and written back afterwards, so
        // only it survives for the login screen.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        // Finishing the host activity stops Back from returning to the signed-in screens.
        getActivity().finish();
    }

    /**
     * 修改密码
     */
    @OnClick(R.id.update_password)
    public void updatePassword() {
        Intent i = new Intent(getActivity(), UpdatePasswordActivity.class);
        startActivity(i);
    }

}
