/*
 * ButterKnife binding for LoadingActivity: it assigns icon, title and subTitle from the inflated
 * layout after the base binding sets view_tzl, and nulls them in unbind.
 */
package com.welvevik.battery.myactivity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.welvevik.battery.saver.R;

public class LoadingActivity_ViewBinding<T extends LoadingActivity> extends MyBaseActivity_ViewBinding<T> {
  @UiThread
  public LoadingActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.subTitle = Utils.findRequiredViewAsType(source, R.id.subTitle, "field 'subTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override public void unbind() {
    // Captured before super.unbind, which sets this.target to null and throws if the bindings were
    // already cleared.
    T target = this.target;
    super.unbind();

    target.subTitle = null;
    target.title = null;
    target.icon = null;
  }
}
