/*
 * Root ButterKnife binding that the activity bindings here extend: it stores the target and
 * assigns view_tzl, and unbind clears both.
 */
package com.welvevik.battery.myactivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvevik.battery.saver.R;

public class MyBaseActivity_ViewBinding<T extends MyBaseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyBaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.view_tzl = Utils.findRequiredView(source, R.id.view_tzl, "field 'view_tzl'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view_tzl = null;

    this.target = null;
  }
}
