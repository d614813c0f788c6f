/*
 * ButterKnife binding for BatteryCoolingActivity: after the base binding sets view_tzl, the
 * constructor finds the four views by id and assigns them to the activity's fields, and unbind
 * clears them again.
 */
package com.welvevik.battery.myactivity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.android.module.charge.view.BubbleLayout2;
import com.welvevik.battery.saver.R;

public class BatteryCoolingActivity_ViewBinding<T extends BatteryCoolingActivity> extends MyBaseActivity_ViewBinding<T> {
  @UiThread
  public BatteryCoolingActivity_ViewBinding(T target, View source) {
    super(target, source);

    // findRequiredViewAsType throws if an id is absent or the view has another type, so the layout
    // must contain all four.
    target.title_left = Utils.findRequiredViewAsType(source, R.id.title_left, "field 'title_left'", ImageView.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.bubblelayout = Utils.findRequiredViewAsType(source, R.id.bubblelayout, "field 'bubblelayout'", BubbleLayout2.class);
    target.battery_line = Utils.findRequiredViewAsType(source, R.id.battery_line, "field 'battery_line'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    super.unbind();

    target.title_left = null;
    target.title_name = null;
    target.bubblelayout = null;
    target.battery_line = null;
  }
}
