/*
 * Shows a styled dialog with a title, a list and a cancel button, and passes item taps and cancel
 * taps to listeners set through chainable setters. Title and adapter can be set before the dialog
 * is shown: each setter stores its value and only pushes it to a view that already exists.
 * onCreate then reapplies both stored values once the views are inflated, and onStart plays the
 * modal-in animation on the content view each time the dialog starts.
 */
package com.dormelix.sangye.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormelix.sangye.R;
import com.dormelix.sangye.utils.OptAnimationLoader;

public class ListDialog extends Dialog implements View.OnClickListener {
    private  View mDialogView;
    private  AnimationSet mModalInAnim;
    private OnCustomClickListener mCancelClickListener;
    private OnCustomOnItemClickListener mOnItemClickListener;
    private TextView cancelButt;
    private ListView listview;
    private String mTitleText;
    private TextView titleTV;
    private ListAdapter adapter;

    public ListDialog(Context context) {
        super(context, R.style.alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdialog);
        cancelButt = (TextView) findViewById(R.id.mCancelButt);
        listview = (ListView) findViewById(R.id.listview);
        titleTV = (TextView) findViewById(R.id.titleTV);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mModalInAnim = (AnimationSet) OptAnimationLoader
                .loadAnimation(getContext(), R.anim.modal_in);
        cancelButt.setOnClickListener(this);
        // The listener field is read at tap time, so setonItemClickListener may be called before
        // or after show; the callback receives this dialog so it can dismiss it.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(ListDialog.this, parent, view, position, id);
                }
            }
        });
        // If the setters ran before onCreate, the views were still null and nothing was applied;
        // calling them again pushes the stored values, e.g. setTitleText("A") then show() displays
        // A here.
        setTitleText(mTitleText);
        setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        mDialogView.startAnimation(mModalInAnim);
    }

    public ListDialog setTitleText(String text) {
        mTitleText = text;
        // A null title is stored but not applied, so the layout's own text stays.
        if (titleTV != null && mTitleText != null) {
            titleTV.setText(mTitleText);
        }
        return this;
    }

    public ListDialog setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (listview != null && adapter != null) {
            listview.setAdapter(adapter);
        }
        return this;
    }


    public ListDialog setCancelClickListener(OnCustomClickListener listener) {
        this.mCancelClickListener = listener;
        return this;
    }


    public ListDialog setonItemClickListener(OnCustomOnItemClickListener listener){
        this.mOnItemClickListener = listener;
        return this;
    }

    public interface OnCustomClickListener {
        public void onClick(ListDialog dialog);
    }

    public interface OnCustomOnItemClickListener{
        public void onItemClick(ListDialog dialog, AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Only the cancel button registers this listener; the dialog does not dismiss itself here, so
     * the cancel listener must do that if wanted.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mCancelButt) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(this);
            }
        }
    }
}
