/*
 * Wires an output-detail screen to its layout. The constructor fills four view fields (the list,
 * the state view and two text views) and sends clicks on the back view to the activity's back
 * method. unbind nulls those fields and detaches the listener; the clicked view is kept in a field
 * only so that unbind can reach it.
 */
package com.dormelix.sangye.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormelix.sangye.R;
import com.dormelix.sangye.view.MultiStateView;
import com.dormelix.sangye.view.XListView;

public class OutPutDetailActivity_ViewBinding implements Unbinder {
  private OutPutDetailActivity target;

  private View viewBack;

  @UiThread
  public OutPutDetailActivity_ViewBinding(OutPutDetailActivity target) {
    // Passes the activity's decor view, so the lookups search the entire window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutPutDetailActivity_ViewBinding(final OutPutDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another type, so the layout
    // and these fields must stay in step.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", XListView.class);
    target.multiStateView = Utils.findRequiredViewAsType(source, R.id.multiStateView, "field 'multiStateView'", MultiStateView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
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
    // Reading target into a local before clearing it lets the rest of unbind still reach the
    // activity.
    OutPutDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.multiStateView = null;
    target.tvName = null;
    target.tvNum = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
