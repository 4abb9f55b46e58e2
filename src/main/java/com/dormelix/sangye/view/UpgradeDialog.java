/*
 * A new-version prompt showing update text with cancel and confirm buttons. The text and the two
 * listeners are stored through chained setters and used when the dialog is created and clicked.
 * The dialog never dismisses itself; each listener gets the dialog so it can decide.
 */
package com.dormelix.sangye.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormelix.sangye.R;

/**
 * 发现新版本的提示框：更新说明、取消和立即更新
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    /**
     * Read only in onCreate, so it must be set before the first show.
     */
    private String contentText;
    private OnCustomClickListener cancelClickListener;
    private OnCustomClickListener confirmClickListener;

    public UpgradeDialog(Context context) {
        super(context, R.style.alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog);
        ((TextView) findViewById(R.id.upgrade_content)).setText(contentText);
        findViewById(R.id.upgrade_cancel).setOnClickListener(this);
        findViewById(R.id.upgrade_confirm).setOnClickListener(this);
    }

    public UpgradeDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public UpgradeDialog setCancelClickListener(OnCustomClickListener listener) {
        this.cancelClickListener = listener;
        return this;
    }

    public UpgradeDialog setConfirmClickListener(OnCustomClickListener listener) {
        this.confirmClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any click not on the cancel view goes to the confirm listener.
        OnCustomClickListener listener = v.getId() == R.id.upgrade_cancel ? cancelClickListener : confirmClickListener;
        // With no listener for that button, the click does nothing and the dialog stays open.
        if (listener != null) {
            listener.onClick(this);
        }
    }

    public interface OnCustomClickListener {
        void onClick(UpgradeDialog dialog);
    }
}
