/*
 * Binds PowerSavingActivity's five annotated view fields to views found under the root view, and
 * clears them again on unbind. The constructor runs the base binding first and then fills each
 * field by its id; unbind runs the base unbind and then sets the same five fields to null.
 */
package com.welvevik.battery.myactivity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.welvevik.battery.saver.R;

public class PowerSavingActivity_ViewBinding<T extends PowerSavingActivity>
    extends MyBaseActivity_ViewBinding<T> {

  @UiThread
  public PowerSavingActivity_ViewBinding(T activity, View rootView) {
    super(activity, rootView);

    // Each lookup is a required one of the field's type: a missing id or a view of another class
    // makes binding fail, with the quoted field name used in the error message.
    activity.title_left = Utils.findRequiredViewAsType(rootView, R.id.title_left, "field 'title_left'", ImageView.class);
    activity.title_name = Utils.findRequiredViewAsType(rootView, R.id.title_name, "field 'title_name'", TextView.class);
    activity.virtual_ring = Utils.findRequiredViewAsType(rootView, R.id.virtual_ring, "field 'virtual_ring'", ImageView.class);
    activity.power_circle = Utils.findRequiredViewAsType(rootView, R.id.power_circle, "field 'power_circle'", ImageView.class);
    activity.power_completion_degree = Utils.findRequiredViewAsType(rootView, R.id.power_completion_degree,
        "field 'power_completion_degree'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied into a local before super.unbind() runs, and the fields are nulled
    // through that local.
    PowerSavingActivity target = this.target;
    super.unbind();

    target.title_left = null;
    target.title_name = null;
    target.virtual_ring = null;
    target.power_circle = null;
    target.power_completion_degree = null;
  }
}
