/*
 * Connects AddActivity to its layout. It looks up the title and five FloatLabel fields by id and
 * assigns them into the activity, then attaches click listeners that call sendData, addCode,
 * select and back. Each clicked view is kept in a field so unbind can later remove its listener.
 * unbind clears every assigned field and listener and may run only once.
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
import com.dormelix.sangye.view.FloatLabel;

public class AddActivity_ViewBinding implements Unbinder {
  private AddActivity target;

  private View view2131165351;

  private View view2131165210;

  private View view2131165348;

  private View view2131165216;

  @UiThread
  public AddActivity_ViewBinding(AddActivity target) {
    // With a single argument, the window's decor view is the search root, so every id must be in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddActivity_ViewBinding(final AddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when an id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'title'", TextView.class);
    target.textOne = Utils.findRequiredViewAsType(source, R.id.text_one, "field 'textOne'", FloatLabel.class);
    target.textTwo = Utils.findRequiredViewAsType(source, R.id.text_two, "field 'textTwo'", FloatLabel.class);
    target.textThree = Utils.findRequiredViewAsType(source, R.id.text_three, "field 'textThree'", FloatLabel.class);
    target.textFour = Utils.findRequiredViewAsType(source, R.id.text_four, "field 'textFour'", FloatLabel.class);
    target.textFive = Utils.findRequiredViewAsType(source, R.id.text_five, "field 'textFive'", FloatLabel.class);
    view = Utils.findRequiredView(source, R.id.send, "method 'sendData'");
    view2131165351 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick runs, and sendData adds
    // its own fast-click check on top.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendData();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_code, "method 'addCode'");
    view2131165210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.select, "method 'select'");
    view2131165348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.select();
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
    AddActivity target = this.target;
    // Because target is nulled right after, a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.textOne = null;
    target.textTwo = null;
    target.textThree = null;
    target.textFour = null;
    target.textFive = null;

    // The listeners are removed so the views stop referring to the activity through the anonymous
    // callbacks.
    view2131165351.setOnClickListener(null);
    view2131165351 = null;
    view2131165210.setOnClickListener(null);
    view2131165210 = null;
    view2131165348.setOnClickListener(null);
    view2131165348 = null;
    view2131165216.setOnClickListener(null);
    view2131165216 = null;
  }
}
