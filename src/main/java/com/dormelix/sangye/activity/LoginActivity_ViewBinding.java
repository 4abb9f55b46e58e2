/*
 * Connects a login screen to its layout. The constructor looks up the phone and password inputs
 * and stores them in the activity's fields, and it routes clicks on the login view to the
 * activity's login method. unbind reverses all of this and may run only once.
 */
package com.dormelix.sangye.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormelix.sangye.R;
import com.dormelix.sangye.view.FloatLabel;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewLogin;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The single-argument form searches the activity's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", FloatLabel.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", FloatLabel.class);
    view = Utils.findRequiredView(source, R.id.login, "method 'login'");
    viewLogin = view;
    // A debouncing listener drops a repeat click that arrives before the current one has been
    // handled, so a fast double tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;
    target.password = null;

    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
