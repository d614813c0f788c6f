/*
 * Shows a list of apps with their usage and running state, refreshed by a polling loop, plus
 * battery charge status and a charge-saver switch. scheduleLoad posts message 100 to a handler on
 * a background HandlerThread. That handler fetches the usage list and running uids, marks each
 * app, and sends 100 to a main-thread handler, which calls refreshList. refreshList updates the
 * adapter and calls scheduleLoad again. isScrolling is set by scroll state and by visibility, and
 * it is checked at each step; it stops the loop until a scroll ends or the page becomes visible. A
 * battery receiver keeps the charge label and time-left text current.
 */
package com.welvevik.battery.myfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.client.AdsSdk;
import com.android.module.charge.battery.BatteryMonitor;
import com.android.module.charge.service.BatteryListenerService;
import com.android.module.charge.util.ChargeDefaults;
import com.android.module.charge.util.PreferenceHelper;
import com.welvevik.battery.adapter.StatisticsAdapter;
import com.welvevik.battery.power.ExcludedApps;
import com.welvevik.battery.model.AppUsage;
import com.welvevik.battery.myview.CustomerListView;
import com.welvevik.battery.saver.R;
import com.welvevik.battery.util.Config;
import com.welvevik.battery.util.UsageProvider;

import java.util.List;

public class RankFragment extends LazyLoadFragment {
    private final int version = 1;
    @BindView(R.id.layoutDrain)
    LinearLayout layoutDrain;
    @BindView(R.id.vater_statisticsList)
    CustomerListView statistics_list;
    @BindView(R.id.appNums)
    TextView appNums;
    @BindView(R.id.vater_load_text)
    TextView loadText;
    @BindView(R.id.charge_all)
    TextView charge_all;
    @BindView(R.id.time_left)
    TextView time_left;
    @BindView(R.id.switch_charge)
    ImageView switch_charge;
    private View statisticsView;
    private StatisticsAdapter adapter;
    private Unbinder unbinder;
    private Handler uiHandler, loadHandler;
    private HandlerThread loaderThread;
    /**
     * True while the list is touched or flung, and also while the page is hidden; a true value
     * halts the polling loop at its next check.
     */
    private boolean isScrolling;
    /**
     * Written on the loader thread and read by refreshList on the main thread.
     */
    private List<AppUsage> appList;
    /**
     * Number of quick polls before the delay grows; it is static and reset to 10 on every
     * scheduleLoad.
     */
    private static long pollThreshold = 10;
    /**
     * Loads scheduled since the page last became hidden; reset to 0 there, so polling starts fast
     * again on the next show.
     */
    public long pollCount=0;
    @BindView(R.id.banner)
    LinearLayout banner;
    @BindView(R.id.charge_ll)
    LinearLayout charge_ll;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in statisticsView and handed back on later calls, so the same
        // view tree is reused whenever the view is re-created.
        if (statisticsView == null) {
            statisticsView = inflater.inflate(R.layout.tab_statistics, container, false);
       }
        return statisticsView;
    }

    /**
     * Linear scan of ExcludedApps.excludedUids; an app whose uid appears there is always marked
     * not running.
     */
    private boolean isExcluded(AppUsage app) {
        for (int uid : ExcludedApps.excludedUids) {
            if (app.uid == uid)
                return true;
        }
        return false;
    }


    /**
     * Runs only from the switch tap and flips the saved flag, the icon and the listener service
     * together.
     */
    private void toggleChargeSaver(){
        if ((Boolean) PreferenceHelper.getValue(getContext(), "battery_charge_saver", "_ChargeSaver_", ChargeDefaults.chargeSaverEnabled)) {
            switch_charge.setImageResource(R.mipmap.vater_shape_checkbox_close);
            PreferenceHelper.saveValue(getContext(), "battery_charge_saver", "_ChargeSaver_", false);
            getContext().stopService(new Intent(getContext(), BatteryListenerService.class));
        } else {
            switch_charge.setImageResource(R.mipmap.vater_shape_checkbox_open);
            PreferenceHelper.saveValue(getContext(), "battery_charge_saver", "_ChargeSaver_", true);
            getContext().startService(new Intent(getContext(), BatteryListenerService.class));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before any use of the annotated view fields below; it returns the
        // Unbinder used in onDestroy.
        unbinder = ButterKnife.bind(this, view);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state soon after registering, not only on the next change.
        getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Adds the bottom banner 300 ms later on the main thread; by then the views may have been
        // unbound, which is why banner is checked for null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View adView = AdsSdk.getBannerView("bottom_banner");
                if (adView != null && banner != null) {
                    if (banner.getChildCount() > 0) {
                        banner.removeAllViews();
                    }
                    // A view can have only one parent, so the ad view is detached from any earlier
                    // container before addView, which would otherwise throw.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeAllViews();
                    }
                    banner.addView(adView);

                }
            }
        }, 300);

        switch_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChargeSaver();
            }
        });
        statistics_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Only the idle state restarts loading; touch and fling just mark scrolling, so
                // pending loads and refreshes are dropped.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        scheduleLoad();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isScrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The handlers and the thread are created only once, so a re-created view keeps the same
        // loop and loader thread.
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 100:
                            // A refresh that arrives during scrolling is dropped without
                            // rescheduling; the next idle scroll state restarts the loop.
                            if (isScrolling) return;
                            refreshList();
                            break;
                    }
                }
            };
        }
        if (loaderThread == null) {
            loaderThread = new HandlerThread("load data");
            loaderThread.start();
        }
        if (loadHandler == null) {
            loadHandler = new Handler(loaderThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 100:
                            // Removes any pending refresh, so the one sent after this load is the
                            // only one queued.
                            if (uiHandler.hasMessages(100)) {
                                uiHandler.removeMessages(100);
                            }
                            // Checked again here because scrolling may have begun while the
                            // message waited; returning ends this round of polling.
                            if (isScrolling) return;
                            appList = UsageProvider.getInstance(getActivity()).getAppUsageList();
                            if (appList != null) {
                                List<Integer> uids = UsageProvider.getInstance(getActivity()).getRunningUids();
                                for (AppUsage app : appList) {
                                    if (isExcluded(app)) {
                                        app.running = false;
                                    } else {
                                        // running is true only when app.uid is in the list from
                                        // getRunningUids.
                                        app.running = uids.contains(app.uid);
                                    }
                                }
                            }
                            // Sent even when appList is null; refreshList then returns before
                            // scheduling, so polling stops until another trigger.
                            uiHandler.sendEmptyMessage(100);
                            break;
                    }
                }
            };
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The record broadcast only asks for a UI refresh; it is registered while resumed and
        // removed in onPause.
        if (getActivity() != null && recordReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.hour.record");
            getActivity().registerReceiver(recordReceiver, filter);
        }
        // After 1050 ms, the _ChargeSaver_ab flag decides whether the charge-saver row is shown at
        // all. When it is shown, the icon mirrors the stored _ChargeSaver_ flag, whose default is
        // ChargeDefaults.chargeSaverEnabled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been destroyed and detached in the meantime.
                if (getContext() == null || switch_charge == null) {
                    return;
                }
                if ((Boolean)PreferenceHelper.getValue(getContext(), "battery_charge_saver", "_ChargeSaver_ab", false)) {
                    if ((Boolean) PreferenceHelper.getValue(getContext(), "battery_charge_saver", "_ChargeSaver_", ChargeDefaults.chargeSaverEnabled)) {
                        switch_charge.setImageResource(R.mipmap.vater_shape_checkbox_open);
                    } else {
                        switch_charge.setImageResource(R.mipmap.vater_shape_checkbox_close);
                    }
                }else{
                    // INVISIBLE hides the row but keeps its space in the layout.
                    charge_ll.setVisibility(View.INVISIBLE);
                }
            }
        }, 1050);
    }

    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Triggers a main-thread refresh, which reschedules polling only if a list has already
            // been loaded.
            if (intent.getAction().equals("com.android.hour.record")) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(100);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, as when onResume skipped
        // registration; the exception is caught and logged.
        try {
            getActivity().unregisterReceiver(recordReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the bound view fields; the delayed runnables check their views for null so they
        // can run after this.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Ends the polling: queued loads and refreshes go, and the loader thread quits.
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (loaderThread != null) {
            loaderThread.quit();
        }
        try {
            // Pairs with the registration in onViewCreated; a failure here is caught and logged.
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Does not call the base version, so visibility is handled here directly. Becoming visible
     * clears isScrolling and schedules a load. Becoming hidden sets isScrolling, which halts
     * polling, and resets pollCount.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the first onCreateView nothing can load, so the hint is ignored.
        if (statisticsView == null)
            return;
        isScrolling = !isVisibleToUser;
        if (isVisibleToUser) {
            scheduleLoad();
        } else {
            pollCount = 0;
        }
    }

    private void scheduleLoad() {
        if (loadHandler == null) return;
        // Any pending load is replaced, so at most one load message is queued.
        if (loadHandler.hasMessages(100)) {
            loadHandler.removeMessages(100);
        }
        if (!isScrolling) {
            pollThreshold = 10;
            // With threshold 10, loads scheduled at pollCount 0 through 9 wait 500 ms, and from
            // the eleventh on they wait 15000 ms. So the first ten polls come about every half
            // second, then every 15 seconds.
            loadHandler.sendEmptyMessageDelayed(100, pollCount < pollThreshold ? 500 : 15000);
            pollCount++;
        }
    }

    private void refreshList() {
        // With no list yet it returns before scheduleLoad, ending the loop until another trigger.
        if (appList == null) return;
        // The adapter is built from the first list and reused after that; later lists go through
        // setItems.
        if (adapter == null && statistics_list != null) {
            try {
                adapter = new StatisticsAdapter(getActivity(), appList);
                statistics_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
                statistics_list.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (adapter != null && appList != null) {
            adapter.setItems(appList);
        }

        if (layoutDrain != null)
            layoutDrain.setVisibility(View.VISIBLE);

        if (appNums != null)
            appNums.setText("" + appList.size());

        if (loadText != null)
            loadText.setVisibility(View.GONE);

        // Closes the loop: each refresh queues the next background load.
        scheduleLoad();
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        // Built from the first battery intent and reused; later intents update it in place.
        private BatteryMonitor batteryMonitor;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (batteryMonitor == null) {
                batteryMonitor = new BatteryMonitor(context, intent);
            } else {
                batteryMonitor.update(intent);
                batteryMonitor.refresh();
            }
            // Forces Config.sortEnabled on whenever Config.chartEnabled is off; it is never set
            // false here.
            if (!Config.chartEnabled) {
                Config.sortEnabled = true;
            }

            updateChargeInfo(batteryMonitor);
        }

    };

    /**
     * The label depends on charging state, and the time left is split by the monitor from one
     * minute count. For example, if getHours gives 3 and getMinutes gives 20, the text reads "3h
     * 20 min".
     */
    private void updateChargeInfo(BatteryMonitor monitor) {
        if (monitor == null) return;
        if (monitor.isCharging()) {
            charge_all.setText(getString(R.string.charge_all));
        } else {
            charge_all.setText(getString(R.string.charge_all2));
        }
        // The time left on battery at the current level.
        int minutes = monitor.getTimeMinutes();
        time_left.setText(monitor.getHours(minutes) + "h " + monitor.getMinutes(minutes) + " min");
    }
}
