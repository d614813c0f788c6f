/*
 * Binds SuccessActivity's nine annotated view fields to views under the root view and clears them
 * on unbind. The constructor runs the base binding and then fills each field by id with its exact
 * view type, including the Lottie view and the FrameLayout that serves as the clickable result
 * card. SuccessActivity relies on these fields being set before its own onCreate code touches
 * them.
 */
package com.welvevik.battery.myactivity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.welvevik.battery.saver.R;

public class SuccessActivity_ViewBinding<T extends SuccessActivity>
    extends MyBaseActivity_ViewBinding<T> {

  @UiThread
  public SuccessActivity_ViewBinding(T activity, View rootView) {
    super(activity, rootView);

    // Every lookup is required: a missing id or a view of the wrong class stops the binding with
    // an error that names the field in the quoted string.
    activity.title_left = Utils.findRequiredViewAsType(rootView, R.id.title_left, "field 'title_left'", ImageView.class);
    activity.title_name = Utils.findRequiredViewAsType(rootView, R.id.title_name, "field 'title_name'", TextView.class);
    activity.success_lottie = Utils.findRequiredViewAsType(rootView, R.id.success_lottie, "field 'success_lottie'",
        LottieAnimationView.class);
    // Bound as a FrameLayout, because SuccessActivity attaches its click listener to this whole
    // card.
    activity.success_item = Utils.findRequiredViewAsType(rootView, R.id.success_item, "field 'success_item'", FrameLayout.class);
    activity.success_icon = Utils.findRequiredViewAsType(rootView, R.id.success_icon, "field 'success_icon'", ImageView.class);
    activity.success_title = Utils.findRequiredViewAsType(rootView, R.id.success_title, "field 'success_title'", TextView.class);
    activity.success_desc = Utils.findRequiredViewAsType(rootView, R.id.success_desc, "field 'success_desc'", TextView.class);
    activity.success_tip = Utils.findRequiredViewAsType(rootView, R.id.success_tip, "field 'success_tip'", TextView.class);
    activity.success_ok = Utils.findRequiredViewAsType(rootView, R.id.success_ok, "field 'success_ok'", TextView.class);
  }

  /**
   * The target is read before super.unbind() runs. All nine view fields are then set to null, so
   * any later access to them in SuccessActivity, such as in onDestroy, sees null.
   */
  @Override
  public void unbind() {
    SuccessActivity target = this.target;
    super.unbind();

    target.title_left = null;
    target.title_name = null;
    target.success_lottie = null;
    target.success_item = null;
    target.success_icon = null;
    target.success_title = null;
    target.success_desc = null;
    target.success_tip = null;
    target.success_ok = null;
  }
}
