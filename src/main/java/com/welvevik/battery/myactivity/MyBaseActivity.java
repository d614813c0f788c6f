/*
 * Base class for the activities: it makes the status bar translucent, hides the navigation bar
 * where one exists, forwards lifecycle events to AdsSdk and keeps a static list of live instances.
 * Subclasses call setContentView, which binds ButterKnife fields and sizes the view_tzl
 * placeholder to the status bar height. Every layout they use must therefore contain a view with
 * the id view_tzl.
 */
package com.welvevik.battery.myactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.client.AdsSdk;
import com.welvevik.battery.saver.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyBaseActivity extends FragmentActivity {
    /**
     * Placeholder under the translucent status bar; adjustStatusBarPadding sets its height.
     */
    @BindView(R.id.view_tzl)
    View view_tzl;


    /**
     * Added to in onCreate and removed from in onDestroy, so it holds the instances between those
     * calls; it is static and shared by every subclass.
     */
    private static List<MyBaseActivity> activeActivities = new ArrayList<MyBaseActivity>();

    /**
     * Reads the top of the visible display frame, which equals the status bar height once the
     * window is laid out. If the result is 0, it falls back to the framework's internal
     * status_bar_height dimension id, read by reflection and converted to pixels. If that also
     * fails, it returns 0.
     */
    public int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int height = Integer.parseInt(field.get(o).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsSdk.initialize(this);
        // From KitKat on, the status bar is made translucent so content draws under it; older
        // versions get FLAG_LAYOUT_NO_LIMITS instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (hasNavigationBar(this)) {
            setImmersiveFlags(getWindow());
        }
        activeActivities.add(this);
    }

    public boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar resource, then lets the
        // qemu.hw.mainkeys system property, read via SystemProperties by reflection, override it.
        // "1" means no bar and "0" means a bar; any other value or a reflection failure keeps the
        // resource value.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }

        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }


    public void setImmersiveFlags(Window window) {
        int flags;

        // Both branches share the layout and hide flags; only the last flag differs, sticky
        // immersive from KitKat and low profile before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    private void adjustStatusBarPadding() {
        // Size the placeholder view to the status bar height
        ViewGroup.LayoutParams lp = view_tzl.getLayoutParams();
        lp.height = getStatusBarHeight(this);
        view_tzl.setLayoutParams(lp);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must come before the padding step, because adjustStatusBarPadding reads the
        // view_tzl field that ButterKnife fills.
        ButterKnife.bind(this);
        adjustStatusBarPadding();
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdsSdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdsSdk.onResume(this);
        if (hasNavigationBar(this)) {
            // Reapplies the immersive flags on every visibility change, so a navigation bar that
            // reappears is hidden again.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    setImmersiveFlags(getWindow());
                }
            });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsSdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdsSdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsSdk.onDestroy();
        activeActivities.remove(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
