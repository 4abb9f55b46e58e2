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

/**
 * The adapter and listeners may be set before or after the dialog is shown. Each setter returns
 * this so calls can be chained.
 */
public class BigListDialog extends Dialog implements View.OnClickListener {

    private TextView cancelButt;
    private ListView listview;
    private ListAdapter adapter;

    private AnimationSet mModalInAnim;
    private View mDialogView;

    private OnCustomClickListener mCancelClickListener;
    private OnCustomOnItemClickListener mOnItemClickListener;

    public BigListDialog(Context context) {
        super(context, R.style.alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_customdialog);
        cancelButt = (TextView) findViewById(R.id.mCancelButt);
        listview = (ListView) findViewById(R.id.listview);
        // The modal_in animation is played on the window's content view.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);

        cancelButt.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, an item click does nothing, and the dialog never dismisses
                // itself.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(BigListDialog.this, parent, view, position, id);
                }
            }
        });
        // Applies an adapter set before onCreate, when listview was still null.
        setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        // Runs each time the dialog starts, after onCreate has set mDialogView and mModalInAnim.
        mDialogView.startAnimation(mModalInAnim);
    }

    public BigListDialog setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Before onCreate the adapter is only stored. A null adapter never clears one already on
        // the list.
        if (listview != null && adapter != null) {
            listview.setAdapter(adapter);
        }
        return this;
    }

    public BigListDialog setCancelClickListener(OnCustomClickListener cancelClickListener) {
        this.mCancelClickListener = cancelClickListener;
        return this;
    }

    public BigListDialog setonItemClickListener(OnCustomOnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mCancelButt:
                if (mCancelClickListener != null) {
                    // The cancel button does not dismiss the dialog; the listener has to call
                    // dismiss itself.
                    mCancelClickListener.onClick(this);
                }
                break;
        }
    }

    public interface OnCustomClickListener {
        void onClick(BigListDialog dialog);
    }

    public interface OnCustomOnItemClickListener {
        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         * <p>
         * Implementers can call getItemAtPosition(position) if they need to access
         * the data associated with the selected item.
         *
         * @param dialog   The dialog that holds the list.
         * @param parent   The AdapterView where the click happened.
         * @param view     The view within the AdapterView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */
        void onItemClick(BigListDialog dialog, AdapterView<?> parent, View view, int position, long id);
    }

}
