/*
 * Binds the views of ReturnProcudtActivity to its annotated fields and later releases them,
 * following the ButterKnife binding pattern. The constructor looks up each view under a root view,
 * and unbind clears every field so the activity no longer holds its views.
 */
package com.dormelix.sangye.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dormelix.sangye.R;

public class ReturnProcudtActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set to null on the first unbind, which is how a repeated
   * unbind is detected.
   */
  private ReturnProcudtActivity target;

  @UiThread
  public ReturnProcudtActivity_ViewBinding(ReturnProcudtActivity target) {
    // The single-argument form uses the window's decor view as the root, so lookups search the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReturnProcudtActivity_ViewBinding(ReturnProcudtActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the field's type. The quoted
    // field name goes into the exception thrown when a required view is missing or has the wrong
    // type.
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.batchNum = Utils.findRequiredViewAsType(source, R.id.batch_num, "field 'batchNum'", TextView.class);
    target.bathNo = Utils.findRequiredViewAsType(source, R.id.bath_no, "field 'bathNo'", TextView.class);
    target.rbOne = Utils.findRequiredViewAsType(source, R.id.rb_one, "field 'rbOne'", RadioButton.class);
    target.rbTwo = Utils.findRequiredViewAsType(source, R.id.rb_two, "field 'rbTwo'", RadioButton.class);
    target.tvReturnNum = Utils.findRequiredViewAsType(source, R.id.tv_return_num, "field 'tvReturnNum'", TextView.class);
    target.tvSaoone = Utils.findRequiredViewAsType(source, R.id.tv_saoone, "field 'tvSaoone'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.llReturnone = Utils.findRequiredViewAsType(source, R.id.ll_returnone, "field 'llReturnone'", LinearLayout.class);
    target.tvSaotwo = Utils.findRequiredViewAsType(source, R.id.tv_saotwo, "field 'tvSaotwo'", TextView.class);
    target.backNum = Utils.findRequiredViewAsType(source, R.id.back_num, "field 'backNum'", TextView.class);
    target.tvStartCode = Utils.findRequiredViewAsType(source, R.id.tv_start_code, "field 'tvStartCode'", EditText.class);
    target.tvEndCode = Utils.findRequiredViewAsType(source, R.id.tv_end_code, "field 'tvEndCode'", EditText.class);
    target.llReturntwo = Utils.findRequiredViewAsType(source, R.id.ll_returntwo, "field 'llReturntwo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReturnProcudtActivity target = this.target;
    // A second unbind throws because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every bound field to null drops the activity's references to its views. These fields
    // must not be used after unbind returns.
    target.back = null;
    target.send = null;
    target.name = null;
    target.batchNum = null;
    target.bathNo = null;
    target.rbOne = null;
    target.rbTwo = null;
    target.tvReturnNum = null;
    target.tvSaoone = null;
    target.tvCode = null;
    target.llReturnone = null;
    target.tvSaotwo = null;
    target.backNum = null;
    target.tvStartCode = null;
    target.tvEndCode = null;
    target.llReturntwo = null;
  }
}
