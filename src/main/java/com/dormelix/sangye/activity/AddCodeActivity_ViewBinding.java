/*
 * Looks up AddCodeActivity's back button, send view and six FloatLabel fields by id in the given
 * root and stores them into the activity. setListener and isEmpty then read those fields. unbind
 * nulls each of them once, and a second call throws.
 */
package com.dormelix.sangye.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dormelix.sangye.R;
import com.dormelix.sangye.view.FloatLabel;

/**
 * Only fields are bound here. Click listeners are set in setListener, so unbind clears fields
 * alone.
 */
public class AddCodeActivity_ViewBinding implements Unbinder {
  private AddCodeActivity target;

  @UiThread
  public AddCodeActivity_ViewBinding(AddCodeActivity target) {
    // Without an explicit root, the window's decor view is searched, so all eight ids must be in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCodeActivity_ViewBinding(AddCodeActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is not of the stated type.
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", TextView.class);
    target.flPinzhong = Utils.findRequiredViewAsType(source, R.id.fl_pinzhong, "field 'flPinzhong'", FloatLabel.class);
    target.flZuowu = Utils.findRequiredViewAsType(source, R.id.fl_zuowu, "field 'flZuowu'", FloatLabel.class);
    target.flZhongziType = Utils.findRequiredViewAsType(source, R.id.fl_zhongzi_type, "field 'flZhongziType'", FloatLabel.class);
    target.flShengding = Utils.findRequiredViewAsType(source, R.id.fl_shengding, "field 'flShengding'", FloatLabel.class);
    target.flXukezheng = Utils.findRequiredViewAsType(source, R.id.fl_xukezheng, "field 'flXukezheng'", FloatLabel.class);
    target.flBaoziqi = Utils.findRequiredViewAsType(source, R.id.fl_baoziqi, "field 'flBaoziqi'", FloatLabel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCodeActivity target = this.target;
    // target is nulled next, so calling unbind again fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.send = null;
    target.flPinzhong = null;
    target.flZuowu = null;
    target.flZhongziType = null;
    target.flShengding = null;
    target.flXukezheng = null;
    target.flBaoziqi = null;
  }
}
