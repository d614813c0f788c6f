/*
 * Shows a full-screen charging view with time, date, battery level, time left, bubbles and a
 * swipe-to-unlock hint, and reports unlocks through UnlockListener. onFinishInflate finds the
 * child views once and wires the swipe gestures. updateBattery, called from outside with a
 * BatteryMonitor, resizes the progress bars and bubble area. A minute-tick receiver keeps the
 * clock current; it is registered on attach and focus gain and unregistered on focus loss and
 * detach. Detach also stops the bubbles and may open UnlockActivity.
 */
package com.android.module.charge.view;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.client.AdsSdk;
import com.android.module.charge.R;
import com.android.module.charge.UnlockActivity;
import com.android.module.charge.battery.BatteryMonitor;
import com.android.module.charge.util.ChargeDefaults;
import com.android.module.charge.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeScreenView extends FrameLayout {
    private LinearLayout batteryLayout;
    private TextView dateText;
    private TextView timeText;
    private View fastContinued;
    private ImageView continuedImage;
    private ImageView turbulentFlowImage;
    private View turbulentFlowLayout;
    private ImageView batteryLiquid;
    private RelativeLayout chargeProgress;
    private FlashLayout unlockLayout;
    private ImageView chargeSwitchKey;
    private BubbleLayout2 bubbleLayout;
    private TextView chargingTimeText;
    private TextView powerLevelText;
    private FrameLayout chargingFrame;
    /**
     * Records whether timeTickReceiver is registered right now, so detach only unregisters when it
     * is.
     */
    private boolean receiverRegistered;
    /**
     * Set once setup has run in onFinishInflate, so that setup is not repeated. Attach also sets
     * it and detach clears it.
     */
    private boolean initialized=false;
    private UnlockListener unlockListener;
    private GestureDetector gestureDetector;
    /**
     * Horizontal distance of the current drag from its down point. onScroll writes it and the
     * release check reads it.
     */
    private float scrollX;
    private Context context;

    /**
     * ACTION_TIME_TICK fires once a minute and reaches only receivers registered at runtime, hence
     * the register and unregister calls below.
     */
    private IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public interface UnlockListener {
        /**
         * Called from the touch handling when a swipe counts as an unlock: a fast rightward fling,
         * or a drag released past the threshold.
         */
        void onUnlock();
    }

    public ChargeScreenView(Context context) {
        super(context,null);
        this.context = context;
    }

    /**
     * Every constructor stores context. onFinishInflate, the preference toggle and the time
     * receiver all depend on it.
     */
    public ChargeScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChargeScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setUnlockListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public void updateTime() {
        // Does nothing until initViews has found both text views.
        if (dateText == null || timeText == null) {
            return;
        }
        try {
            final long nowTime = System.currentTimeMillis();
            Date date = new Date(nowTime);
            String timeFormat = "HH:mm";
            // Formats the time as 24-hour hours and minutes, and the date as day/month plus
            // weekday name, both in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
            String dateTime = sdf.format(date);
            timeText.setText(dateTime);
            String dateFormat = "dd/MM EEEE";
            sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            dateTime = sdf.format(date);
            dateText.setText(dateTime);
        } catch (Exception e) {
        }
    }

    public void updateBattery(BatteryMonitor monitor) {
        // A null monitor means no battery data yet, so nothing on screen changes.
        if (monitor == null) return ;

        int minute = monitor.getRemainingMinutes();
        int percent = monitor.getLevel();
        if (powerLevelText!= null) {
            // The level number is appended straight after the label string, with no percent sign
            // added here.
            powerLevelText.setText(getResources().getString(R.string.current_battery)+percent);
        }

        if (monitor.isCharging()) {
            if (batteryLayout != null) {
                batteryLayout.setVisibility(VISIBLE);
            }
            if (chargeProgress != null) {
                chargeProgress.setVisibility(VISIBLE);
            }
            // Requires onFinishInflate to have run, since these bar views are used without null
            // checks. Above 70%, the first bar is full and the second fills over the next 28
            // points. If dp_58 is 174 px, 84% gives 174 * 14 / 28 = 87 px.
            if (percent > 70) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fastContinued.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_58);
                fastContinued.setLayoutParams(layoutParams);

                continuedImage.setImageResource(R.drawable.continued2);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) turbulentFlowLayout.getLayoutParams();
                layoutParams2.width = getResources().getDimensionPixelSize(R.dimen.dp_58) * (percent - 70) / 28;
                turbulentFlowLayout.setLayoutParams(layoutParams2);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fastContinued.getLayoutParams();
                // At 70% or below, only the first bar grows in proportion to the level, and the
                // second is collapsed to 0. With 174 px, 50% gives 87 px.
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_58) * percent / 100;
                fastContinued.setLayoutParams(layoutParams);
                continuedImage.setImageResource(R.drawable.continued);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) turbulentFlowLayout.getLayoutParams();
                layoutParams2.width = 0;
                turbulentFlowLayout.setLayoutParams(layoutParams2);
            }

            // Only 99% and 100% switch to the second flow image.
            if (percent >= 99) {
                turbulentFlowImage.setImageResource(R.drawable.turbulent_flow2);
            } else {
                turbulentFlowImage.setImageResource(R.drawable.turbulent_flow);
            }

            if (this.batteryLiquid != null) {
                // With pivotX set to 0 in initViews, the scale shrinks toward the left edge, so
                // 40% shows the liquid over the left 40% of its width.
                this.batteryLiquid.setScaleX(percent / 100.0F);
            }

            if (bubbleLayout != null) {
                // Each charging update clears the bubbles, sizes the bubble area to the level's
                // share of dp_150 (60% of 300 px is 180 px) and restarts spawning.
                bubbleLayout.clearBubbles();
                FrameLayout.LayoutParams bubbleParams = (FrameLayout.LayoutParams) bubbleLayout.getLayoutParams();

                bubbleParams.width = (getResources().getDimensionPixelSize(R.dimen.dp_150) * percent / 100);
                bubbleLayout.setLayoutParams(bubbleParams);

                bubbleLayout.start();
            }

        } else {
            if (bubbleLayout != null) {
                // When not charging, only the bubbles are cleared and spawning pauses; the bars
                // keep their last size and visibility.
                bubbleLayout.clearBubbles();
            }
        }

        if (chargingTimeText != null) {
            // Shows the remaining minutes as hours and minutes, split by the monitor's getHours
            // and getMinutes.
            chargingTimeText.setText(monitor.getHours(minute)+"h "+monitor.getMinutes(minute)+"min");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Guards against wiring listeners a second time when the setup has already run.
        if (initialized ) {
            return;
        }

        initViews();
        initialized = true;
        updateTime();
        getCrossView();

        // Two thirds of the default display width. On a 1080 px wide display this is 720, so a
        // drag must pass 720 px to unlock.
        final int swipeThreshold = (int) (((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 1.5F);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // gestureDetector is created further down, and touches only arrive after this
                // method returns. On a release that the fling did not take, a drag past the
                // threshold unlocks, and a shorter one slides the hint back over 500 ms.
                boolean flung = gestureDetector.onTouchEvent(event);
                if(event.getAction() == MotionEvent.ACTION_UP && !flung){
                    if (scrollX > swipeThreshold) {
                        if (unlockListener != null) {
                            unlockListener.onUnlock();
                        }
                    } else {
                        if (unlockLayout != null) {
                            unlockLayout.setAlpha(1f);
                            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(unlockLayout, "translationX", 0);
                            translationXAnimator.setDuration(500);
                            translationXAnimator.start();
                        }
                    }
                }
                // Always consumes the touch, so the view keeps receiving the whole gesture and the
                // detector sees every event.
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // velocityX is in pixels per second. A rightward fling above 1000 unlocks
                // regardless of distance, and only then is the release taken.
                if (velocityX > 1000) {
                    if (unlockListener != null) {
                        unlockListener.onUnlock();
                    }
                }
                return velocityX > 1000;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Measured from the gesture's down event rather than summed from distanceX, so a
                // leftward drag gives a negative value.
                scrollX = e2.getX() - e1.getX();

                if (unlockLayout != null) {
                    unlockLayout.setTranslationX(scrollX);
                    // Fades the hint as the drag grows. At half the threshold alpha is 0.7, and at
                    // the full threshold it is 0.2.
                    unlockLayout.setAlpha(1.0F - scrollX / swipeThreshold + 0.2F);
                }
                return true;
            }
        });
    }

    /**
     * Assumes the inflated layout holds every id. batteryLiquid, unlockLayout and chargeSwitchKey
     * are used right away, so a missing one throws here.
     */
    private void initViews() {
        chargingTimeText = findViewById(R.id.chargingTimeLeft);
        unlockLayout = findViewById(R.id.vater_unlockLayout);
        batteryLayout = findViewById(R.id.vater_batteryLayout);
        dateText = findViewById(R.id.vater_date);
        timeText = findViewById(R.id.vater_time);
        powerLevelText = findViewById(R.id.vater_power_level);
        chargeSwitchKey = findViewById(R.id.vater_Charge_switch_key);
        fastContinued = findViewById(R.id.fast_continued);
        turbulentFlowLayout = findViewById(R.id.continued_turbulentflow);
        continuedImage = findViewById(R.id.continued);
        turbulentFlowImage = findViewById(R.id.turbulent_flow);
        chargeProgress = findViewById(R.id.charge_progress);
        batteryLiquid = findViewById(R.id.battery_liquid);
        bubbleLayout = findViewById(R.id.charge_bubblayout);
        chargingFrame = findViewById(R.id.ischarge);

        // 设置充电图的支点
        batteryLiquid.setPivotX(0.0F);

        //设置滑动解锁层的文字动画时长
        unlockLayout.setDuration(1500);
        unlockLayout.startFlash();

        chargeSwitchKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChargeSaver();
            }
        });
    }

    /**
     * Flips the stored flag, treating an unset value as true, and shows the matching switch image.
     * The service reads the same file and key before opening the charging screen.
     */
    private void toggleChargeSaver() {
        boolean chargeSaverEnabled =((boolean) PreferenceHelper.getValue(context, "battery_charge_saver", "_ChargeSaver_", ChargeDefaults.chargeSaverEnabled));
        if(chargeSaverEnabled){
            chargeSwitchKey.setImageResource(R.drawable.vater_shape_checkbox_close);
            PreferenceHelper.saveValue(context,
                    "battery_charge_saver",
                    "_ChargeSaver_",false);
        }else {
            chargeSwitchKey.setImageResource(R.drawable.vater_shape_checkbox_open);
            PreferenceHelper.saveValue(context,
                    "battery_charge_saver",
                    "_ChargeSaver_",true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized) {
            initialized = true;
        }
        // Registers the clock receiver each time the view is attached.
        registerTimeReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Parse or SDK errors are caught and printed, so the cleanup below still runs.
            JSONObject data = new JSONObject(AdsSdk.getData());
            int charging = readChargingFlag (data);
            // Only a charging value of 1 opens UnlockActivity; a missing or different value does
            // nothing.
            if (charging == 1) {
                Intent unlock = new Intent(context, UnlockActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(unlock);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Skipped when a focus loss has already unregistered the receiver.
        if(receiverRegistered) {
            unregisterTimeReceiver();
        }
        if (unlockLayout != null) {
            unlockLayout.stopFlash();
        }

        if (initialized) {
            initialized = false;
        }

        if (null != bubbleLayout) {
            bubbleLayout.clearBubbles();
            // stop ends the spawner for good and recycles its bitmaps; a later start decodes the
            // source again.
            bubbleLayout.stop();
        }
    }

    private int readChargingFlag(JSONObject data) throws JSONException {
        if (data != null) {
            // optInt returns the fallback 0 for a missing or non-numeric value.
            return data.optInt("charging", 0);
        }

        return 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus stops clock updates. Gaining focus refreshes the time at once, so the clock
        // is right before the next tick arrives.
        if (!hasWindowFocus) {
            unregisterTimeReceiver();
        } else {
            updateTime();
            registerTimeReceiver();
        }
    }

    public void registerTimeReceiver() {
        context.registerReceiver(timeTickReceiver, timeTickFilter);
        // Sets the flag detach checks before unregistering.
        receiverRegistered = true;
    }

    public void unregisterTimeReceiver() {
        context.unregisterReceiver(timeTickReceiver);
        receiverRegistered = false;
    }

    private void getCrossView() {
    }
}
