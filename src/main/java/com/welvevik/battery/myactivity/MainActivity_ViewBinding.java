/*
 * ButterKnife binding for MainActivity: after the base binding sets view_tzl, it finds the tab
 * strip and the pager by id, and it clears both in unbind once the base unbind has run.
 */
package com.welvevik.battery.myactivity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.welvevik.battery.myview.YzzTab;
import com.welvevik.battery.saver.R;

public class MainActivity_ViewBinding<T extends MainActivity> extends MyBaseActivity_ViewBinding<T> {
  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", YzzTab.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container_viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override public void unbind() {
    T target = this.target;
    super.unbind();

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
