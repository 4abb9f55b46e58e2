/*
 * Puts the segment control into a fragment field and sends clicks on the add view to the
 * fragment's add method. unbind undoes both. The clicked view is kept in viewAdd so unbind can
 * still reach it to detach the listener after target has been cleared.
 */
package com.dormelix.sangye.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormelix.sangye.R;
import com.sevenheaven.segmentcontrol.SegmentControl;

public class LabelFragment_ViewBinding implements Unbinder {
  private LabelFragment target;

  private View viewAdd;

  @UiThread
  public LabelFragment_ViewBinding(final LabelFragment target, View source) {
    this.target = target;

    View view;
    target.segmentControl = Utils.findRequiredViewAsType(source, R.id.segment_control, "field 'segmentControl'", SegmentControl.class);
    view = Utils.findRequiredView(source, R.id.add, "method 'add'");
    viewAdd = view;
    // The debouncing listener filters a click that arrives right after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LabelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.segmentControl = null;

    // Detaching the listener removes the view's reference to the anonymous class, which holds the
    // fragment as target.
    viewAdd.setOnClickListener(null);
    viewAdd = null;
  }
}
