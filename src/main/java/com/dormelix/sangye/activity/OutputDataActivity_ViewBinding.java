/*
 * Binds an output-data entry screen. Two text views and three edit fields are looked up and
 * assigned to the activity, and two clickable views are wired to its next and back methods. Each
 * clicked view is kept in its own field because unbind must remove both listeners, and the
 * constructor sets both fields before returning.
 */
package com.dormelix.sangye.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormelix.sangye.R;

public class OutputDataActivity_ViewBinding implements Unbinder {
  private OutputDataActivity target;

  private View viewNext;

  private View viewBack;

  @UiThread
  public OutputDataActivity_ViewBinding(OutputDataActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutputDataActivity_ViewBinding(final OutputDataActivity target, View source) {
    this.target = target;

    // One local is reused for both clickable views; only the two fields keep them apart.
    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.stockNum = Utils.findRequiredViewAsType(source, R.id.stock_num, "field 'stockNum'", TextView.class);
    target.logistics = Utils.findRequiredViewAsType(source, R.id.logistics, "field 'logistics'", EditText.class);
    target.salesInfo = Utils.findRequiredViewAsType(source, R.id.sales_info, "field 'salesInfo'", EditText.class);
    target.bathSeq = Utils.findRequiredViewAsType(source, R.id.bath_seq, "field 'bathSeq'", EditText.class);
    view = Utils.findRequiredView(source, R.id.next, "method 'next'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    // In this layout the back handler is attached to iv_back, not to a view named back.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewBack = view;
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
    OutputDataActivity target = this.target;
    // Guards against a double unbind: the first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.stockNum = null;
    target.logistics = null;
    target.salesInfo = null;
    target.bathSeq = null;

    viewNext.setOnClickListener(null);
    viewNext = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
