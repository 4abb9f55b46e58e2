/*
 * Connects OutputWayActivity's annotated fields and click handlers to views in its layout, and
 * undoes that in unbind. The constructor looks up each required view by id and assigns it to the
 * target's field, failing if it is missing or of the wrong type, then attaches debouncing click
 * listeners that call selectWay, sendData, startScan and back. The four clickable views are kept
 * in fields so unbind can remove their listeners; unbind clears the target's fields and may run
 * only once, after which it throws.
 */
package com.dormelix.sangye.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormelix.sangye.R;
import com.dormelix.sangye.view.MultiStateView;

public class OutputWayActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private OutputWayActivity target;

  /**
   * Kept only so unbind can remove the click listener from the select_way view; the next three
   * fields do the same for send, start_scan and back.
   */
  private View view2131165350;

  private View view2131165351;

  private View view2131165363;

  private View view2131165216;

  @UiThread
  public OutputWayActivity_ViewBinding(OutputWayActivity target) {
    // Binds against the window's decor view, so every id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutputWayActivity_ViewBinding(final OutputWayActivity target, View source) {
    this.target = target;

    View view;
    target.bathSeqAffirm = Utils.findRequiredViewAsType(source, R.id.bath_seq_affirm, "field 'bathSeqAffirm'", EditText.class);
    target.bathSeq = Utils.findRequiredViewAsType(source, R.id.bath_seq, "field 'bathSeq'", TextView.class);
    target.logistics = Utils.findRequiredViewAsType(source, R.id.logistics, "field 'logistics'", TextView.class);
    target.salesInfo = Utils.findRequiredViewAsType(source, R.id.sales_info, "field 'salesInfo'", TextView.class);
    target.multiStateView = Utils.findRequiredViewAsType(source, R.id.multiStateView, "field 'multiStateView'", MultiStateView.class);
    target.startScanView = Utils.findRequiredViewAsType(source, R.id.start_scan_view, "field 'startScanView'", LinearLayout.class);
    target.startCode = Utils.findRequiredViewAsType(source, R.id.start_code, "field 'startCode'", TextView.class);
    target.endCode = Utils.findRequiredViewAsType(source, R.id.end_code, "field 'endCode'", TextView.class);
    target.triangle = Utils.findRequiredViewAsType(source, R.id.triangle, "field 'triangle'", ImageView.class);
    target.salesInfoView = Utils.findRequiredViewAsType(source, R.id.sales_info_view, "field 'salesInfoView'", LinearLayout.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    // select_way is both a bound field and a click target, so it is found once and then cast to
    // TextView for the field.
    view = Utils.findRequiredView(source, R.id.select_way, "field 'selectWay' and method 'selectWay'");
    target.selectWay = Utils.castView(view, R.id.select_way, "field 'selectWay'", TextView.class);
    view2131165350 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectWay();
      }
    });
    target.scanSize = Utils.findRequiredViewAsType(source, R.id.scan_size, "field 'scanSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send, "method 'sendData'");
    view2131165351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendData();
      }
    });
    view = Utils.findRequiredView(source, R.id.start_scan, "method 'startScan'");
    view2131165363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startScan();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view2131165216 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OutputWayActivity target = this.target;
    // Clearing target first means any later unbind call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bathSeqAffirm = null;
    target.bathSeq = null;
    target.logistics = null;
    target.salesInfo = null;
    target.multiStateView = null;
    target.startScanView = null;
    target.startCode = null;
    target.endCode = null;
    target.triangle = null;
    target.salesInfoView = null;
    target.listview = null;
    target.selectWay = null;
    target.scanSize = null;

    // Removing the listeners stops these views from keeping the anonymous listeners, which hold
    // target, after unbinding.
    view2131165350.setOnClickListener(null);
    view2131165350 = null;
    view2131165351.setOnClickListener(null);
    view2131165351 = null;
    view2131165363.setOnClickListener(null);
    view2131165363 = null;
    view2131165216.setOnClickListener(null);
    view2131165216 = null;
  }
}
