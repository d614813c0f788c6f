/*
 * Looks up the nine views RankFragment uses by id in the inflated view, stores them in its fields,
 * and clears them again on unbind. Each lookup throws if the id is missing or the view has another
 * type, so the layout and the field types must match. The binding holds the fragment as target
 * until unbind, which nulls every field and then the target.
 */
package com.welvevik.battery.myfragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvevik.battery.myview.CustomerListView;
import com.welvevik.battery.saver.R;

public class RankFragment_ViewBinding<T extends RankFragment> implements Unbinder {
  protected T target;

  /**
   * Must run on the UI thread; RankFragment reaches it through ButterKnife.bind.
   */
  @UiThread
  public RankFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.layoutDrain = Utils.findRequiredViewAsType(source, R.id.layoutDrain, "field 'layoutDrain'", LinearLayout.class);
    target.statistics_list = Utils.findRequiredViewAsType(source, R.id.vater_statisticsList, "field 'statistics_list'", CustomerListView.class);
    target.appNums = Utils.findRequiredViewAsType(source, R.id.appNums, "field 'appNums'", TextView.class);
    target.loadText = Utils.findRequiredViewAsType(source, R.id.vater_load_text, "field 'loadText'", TextView.class);
    target.charge_all = Utils.findRequiredViewAsType(source, R.id.charge_all, "field 'charge_all'", TextView.class);
    target.time_left = Utils.findRequiredViewAsType(source, R.id.time_left, "field 'time_left'", TextView.class);
    target.switch_charge = Utils.findRequiredViewAsType(source, R.id.switch_charge, "field 'switch_charge'", ImageView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", LinearLayout.class);
    target.charge_ll = Utils.findRequiredViewAsType(source, R.id.charge_ll, "field 'charge_ll'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding must be unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutDrain = null;
    target.statistics_list = null;
    target.appNums = null;
    target.loadText = null;
    target.charge_all = null;
    target.time_left = null;
    target.switch_charge = null;
    target.banner = null;
    target.charge_ll = null;

    // Dropping the reference releases the fragment and marks this binding as used.
    this.target = null;
  }
}
