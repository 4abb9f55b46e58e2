/*
 * A confirm dialog with content text and cancel and confirm buttons whose texts are set before
 * showing. onCreate copies the stored texts into the layout once. Clicks go to an optional
 * listener; only the confirm path closes the dialog itself, while the cancel path leaves closing
 * to the listener.
 */
package com.dormelix.sangye.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormelix.sangye.R;

/**
 * 带内容、取消和确定按钮的确认框；确定后自行关闭
 */
public class CommodititySucceedDialog extends Dialog implements View.OnClickListener {

    /**
     * These fields are read only in onCreate, so setting them after the dialog is first shown does
     * not change the display.
     */
    private String content;
    private String cancleText;
    private String confirmText;
    private CommoditityListener listener;

    public CommodititySucceedDialog(Context context) {
        super(context, R.style.alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commoditity_dialog);
        setText(R.id.dialog_content, content);
        setText(R.id.dialog_cancle, cancleText).setOnClickListener(this);
        setText(R.id.dialog_confirm, confirmText).setOnClickListener(this);
    }

    private TextView setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        // A null text keeps whatever text the layout already has for that view.
        if (text != null) {
            view.setText(text);
        }
        return view;
    }

    public CommodititySucceedDialog setDialogContent(String content) {
        this.content = content;
        return this;
    }

    public CommodititySucceedDialog setCancleText(String cancleText) {
        this.cancleText = cancleText;
        return this;
    }

    public CommodititySucceedDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public CommodititySucceedDialog setCommoditityListener(CommoditityListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Cancel does not dismiss; the listener must call dismiss if the dialog should close.
        if (v.getId() == R.id.dialog_cancle) {
            if (listener != null) {
                listener.onCancle(this);
            }
        } else {
            if (listener != null) {
                listener.onConfirm(this);
            }
            dismiss();
        }
    }

    public interface CommoditityListener {
        void onCancle(CommodititySucceedDialog dialog);

        void onConfirm(CommodititySucceedDialog dialog);
    }
}
