/*
 * Copies the list view and the multi-state view from a fragment's inflated layout into that
 * fragment's fields, and clears both fields again on unbind. The constructor does all the lookups.
 * unbind works only once, because it drops the target reference on the first call.
 */
package com.dormelix.sangye.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dormelix.sangye.R;
import com.dormelix.sangye.view.MultiStateView;
import com.dormelix.sangye.view.XListView;

public class BaseListFragment_ViewBinding implements Unbinder {
  private BaseListFragment target;

  @UiThread
  public BaseListFragment_ViewBinding(BaseListFragment target, View source) {
    this.target = target;

    // Throws at bind time if the layout has no view with this id or that view is not an XListView.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", XListView.class);
    target.multiStateView = Utils.findRequiredViewAsType(source, R.id.multiStateView, "field 'multiStateView'", MultiStateView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseListFragment target = this.target;
    // A second call finds target already null and throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.multiStateView = null;
  }
}
