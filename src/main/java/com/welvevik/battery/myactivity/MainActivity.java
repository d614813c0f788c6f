/*
 * Home screen with two pages, a BatteryFragment and a RankFragment, switched by a YzzTab tied to a
 * ViewPager. Cooling results that arrive in an intent, at creation or through onNewIntent, are
 * forwarded to the battery page. On creation it shows either an update dialog or, on the second to
 * fourth launch without a rating, a rating prompt. One second later it syncs the listener service
 * and the flags that AFApp reads. Back opens an exit dialog.
 */
package com.welvevik.battery.myactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.android.client.AdsSdk;
import com.android.module.charge.service.BatteryListenerService;
import com.android.module.charge.util.ChargeDefaults;
import com.android.module.charge.util.PreferenceHelper;
import com.welvevik.battery.adapter.FragmentTabAdapter;
import com.welvevik.battery.util.PrefsHelper;
import com.welvevik.battery.util.StoreLauncher;
import com.welvevik.battery.myfragment.BatteryFragment;
import com.welvevik.battery.myfragment.RankFragment;
import com.welvevik.battery.myview.YzzTab;
import com.welvevik.battery.saver.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends MyBaseActivity {

    @BindView(R.id.tab_layout)
    YzzTab mTabLayout;
    @BindView(R.id.container_viewpager)
    ViewPager mViewPager;

    private FragmentTabAdapter pagerAdapter;
    private BatteryFragment batteryFragment;
    /**
     * commentCount mirrors the stored "isComment" counter and hasCommented mirrors the
     * "isHasComment" flag; both are read only when no update is pending.
     */
    private int coolingDegrees, savedTime, commentCount;
    private boolean hasCommented;

    /**
     * Holds whichever dialog was shown last; each show method overwrites it, and the click
     * handlers dismiss through this field.
     */
    private AlertDialog dialog;

    private int latestVersion;
    private int appVersionCode;


    /**
     * Runs when an intent reaches the existing instance instead of creating a new one; missing
     * extras reset both values to 0 before they reach the fragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("chfq", "==onNewIntent==");
        coolingDegrees = intent.getIntExtra("coolingDegrees", 0);
        savedTime = intent.getIntExtra("savedTime", 0);

        if (batteryFragment != null) {
            batteryFragment.applyTemperatureOffset(coolingDegrees, savedTime);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("chfq", "==onCreat==");
        setContentView(R.layout.activity_main);
        AdsSdk.logEventName("app_launch");
        coolingDegrees = getIntent().getIntExtra("coolingDegrees", 0);
        savedTime = getIntent().getIntExtra("savedTime", 0);
        setUpTabs();
        // setUpTabs just created batteryFragment, so this is never null here.
        if (batteryFragment != null) {
            batteryFragment.applyTemperatureOffset(coolingDegrees, savedTime);
        }

        String data = AdsSdk.getData();
        // Both start at 1, so if the package lookup throws, the comparison is equal and no update
        // dialog appears; if only the JSON fails, latestVersion stays 1.
        appVersionCode = 1;
        latestVersion = 1;
        try {
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            JSONObject jsonObject = new JSONObject(data);
            latestVersion = jsonObject.getInt("version");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: installed 12 and remote 13 show the update dialog and skip the rating branch,
        // so the counter does not advance while an update is pending.
        if (latestVersion > appVersionCode) {
            showUpdateDialog();
        } else {
            commentCount = PrefsHelper.getInt(this, "isComment", 0);
            hasCommented = PrefsHelper.getBoolean(this, "isHasComment", false);
            // Trace: the first launch reads 0, shows nothing and stores 1; launches that read 1, 2
            // and 3 show the prompt; from 4 on it stays hidden, and tapping ok stops it earlier by
            // storing isHasComment.
            if (commentCount > 0 && commentCount <= 3 && !hasCommented) {
                showPraiseDialog();
            }
            commentCount++;
            PrefsHelper.put(this, "isComment", commentCount);
        }
        // After 1000 ms the remote charge_screen switch decides the service state. When it is on,
        // the stored setting picks start or stop; when it is off, the setting is forced to false
        // and the service is stopped. The remote value is saved as _ChargeSaver_ab, which
        // AFApp.onCreate checks when the process next starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean remoteEnabled = AdsSdk.isRemoteEnabled("charge_screen");
                Log.e("chfq", "==charge_screen==" + remoteEnabled);
                if (remoteEnabled) {
                    Boolean enable = (Boolean) PreferenceHelper.getValue(MainActivity.this, "battery_charge_saver",
                            "_ChargeSaver_", ChargeDefaults.chargeSaverEnabled);
                    if (enable) {
                        startService(new Intent(MainActivity.this, BatteryListenerService.class));
                    } else {
                        stopService(new Intent(MainActivity.this, BatteryListenerService.class));
                    }
                } else {
                    PreferenceHelper.saveValue(MainActivity.this, "battery_charge_saver", "_ChargeSaver_", false);
                    stopService(new Intent(MainActivity.this, BatteryListenerService.class));
                }
                PreferenceHelper.saveValue(MainActivity.this, "battery_charge_saver", "_ChargeSaver_ab", remoteEnabled);
            }
        },1000);

    }

    private void setUpTabs() {

        ArrayList<Fragment> list = new ArrayList<>();
        batteryFragment = new BatteryFragment();
        RankFragment rankFragment = new RankFragment();
        list.add(batteryFragment);
        list.add(rankFragment);
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(pagerAdapter);
        // The tab strip is tied to the pager first; the listener then maps position 1 to the rank
        // page and every other position to the battery page.
        mTabLayout.setUpWithViewPager(mViewPager);
        mTabLayout.setOnTabSelectListener(new YzzTab.OnTabSelectListener() {
            @Override
            public void onTabClick(int curpos, View tabView) {
                if (curpos == 1) {
                    mViewPager.setCurrentItem(1);
                } else {
                    mViewPager.setCurrentItem(0);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showPraiseDialog() {
        final View inflate = View.inflate(this, R.layout.activity_praise, null);
        TextView ok = inflate.findViewById(R.id.ok);
        ImageView close = inflate.findViewById(R.id.close);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the rating as done so the prompt does not come back, then calls
                // AdsSdk.flushCache.
                dialog.dismiss();
                PrefsHelper.put(MainActivity.this, "isHasComment", true);
                AdsSdk.flushCache();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The custom layout is set after show, once the dialog has built its own content, so it
        // replaces the default alert layout.
        dialog = new AlertDialog.Builder(MainActivity.this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(inflate);
    }

    private void showExitDialog() {
        final View inflate = View.inflate(this, R.layout.dialog_exit, null);
        TextView ok = inflate.findViewById(R.id.ok);
        ImageView close = inflate.findViewById(R.id.close);
        TextView cancel = inflate.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(MainActivity.this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(inflate);
    }

    private void showUpdateDialog() {
        final View inflate = View.inflate(this, R.layout.activity_update, null);
        ImageView close = inflate.findViewById(R.id.close);
        TextView update = inflate.findViewById(R.id.ok);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the store page for this package and leaves the dialog open; close or
                // the back key dismisses it.
                StoreLauncher.openStore(MainActivity.this, getPackageName());
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(MainActivity.this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(inflate);
    }
}
