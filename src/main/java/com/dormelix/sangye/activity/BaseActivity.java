/*
 * Gives every screen one start-up order: onCreate sets the subclass layout, binds its annotated
 * views and only then calls initView, so initView can use bound fields. It also keeps one reusable
 * toast and one lazily built progress dialog for each screen, and closes the dialog on destroy.
 */
package com.dormelix.sangye.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import butterknife.ButterKnife;

/**
 * 所有界面的基类：布局、ButterKnife 绑定、提示和进度框
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * The same toast is reused for every message, so new text replaces the visible one instead of
     * queuing a second toast.
     */
    private Toast toast;
    private ProgressDialog progressDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so a dialog still showing at
        // destroy does not outlive its activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    public void showHint(String msg) {
        showShortToast(msg);
    }

    public void showShortToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
