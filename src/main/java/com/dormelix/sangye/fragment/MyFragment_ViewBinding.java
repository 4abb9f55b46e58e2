/*
 * Puts a name text view into a fragment field and connects two clickable views to the fragment's
 * exitUser and updatePassword methods. Both clicked views are held in fields so unbind can remove
 * their listeners. unbind clears the name field and the listeners, and it throws if it is called a
 * second time.
 */
package com.dormelix.sangye.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormelix.sangye.R;

public class MyFragment_ViewBinding implements Unbinder {
  private MyFragment target;

  private View viewExitUser;

  private View viewUpdatePassword;

  @UiThread
  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view found is not a TextView.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.exit_user, "method 'exitUser'");
    viewExitUser = view;
    // Each handler is a debouncing listener, so a click right after another is filtered before it
    // reaches the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.update_password, "method 'updatePassword'");
    viewUpdatePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updatePassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;

    // The listener is set to null before the field is cleared, because the field is the only
    // handle this class keeps to that view.
    viewExitUser.setOnClickListener(null);
    viewExitUser = null;
    viewUpdatePassword.setOnClickListener(null);
    viewUpdatePassword = null;
  }
}
