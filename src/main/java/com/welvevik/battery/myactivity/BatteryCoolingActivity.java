/*
 * Shows a timed cooling animation and then hands over to SuccessActivity. startCooling posts two
 * delayed tasks on one Handler: at 500 ms it starts a looping bob of battery_line, and at 3500 ms
 * it opens SuccessActivity with the incoming savedTime and a raised coolingDegrees. The paused
 * flag lets onResume rerun the whole sequence from the start after a pause has cancelled it.
 */
package com.welvevik.battery.myactivity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.android.client.AdsSdk;
import com.android.module.charge.view.BubbleLayout2;
import com.welvevik.battery.saver.R;

import java.util.Random;

public class BatteryCoolingActivity extends MyBaseActivity implements View.OnClickListener{

    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.title_left)
    ImageView title_left;
    @BindView(R.id.bubblelayout)
    BubbleLayout2 bubblelayout;
    @BindView(R.id.battery_line)
    ImageView battery_line;

    private Handler handler;
    private ObjectAnimator lineAnimator;
    /**
     * Both are read from the launching intent with a default of 0 and passed on to
     * SuccessActivity.
     */
    private int savedTime;
    private int coolingDegrees;
    /**
     * Set in onPause so onResume knows the sequence was cut short; it is still false on the first
     * resume after onCreate.
     */
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batterycooling);
        savedTime = getIntent().getIntExtra("savedTime", 0);
        coolingDegrees = getIntent().getIntExtra("coolingDegrees", 0);
        handler = new Handler();
        startCooling();
        setupClickListener();
    }

    private void startCooling() {
        title_name.setText(getString(R.string.batterycooling));

        bubblelayout.start();
        // Posted on handler, so cancelPending removes it. getHeight() is 0 before layout, and a
        // height of 0 gives no movement.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //初始化动画
                int height = battery_line.getHeight() / 2; // Half the view height in pixels
                // The keyframes go down, back, up and back, so each 2000 ms cycle ends where it
                // began and the infinite repeat has no jump. Example: a 200 px view gives height
                // 100 and travel from +100 to -100.
                lineAnimator = ObjectAnimator.ofFloat(battery_line, View.TRANSLATION_Y, new float[]{
                        0f, height, 0f, -height, 0F});
                lineAnimator.setDuration(2000);
                lineAnimator.setInterpolator(new LinearInterpolator());
                lineAnimator.setRepeatCount(ValueAnimator.INFINITE);//ValueAnimator.INFINITE无限重复
                lineAnimator.start();
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelPending();
                Intent intent = new Intent(BatteryCoolingActivity.this, SuccessActivity.class);
                Random random = new Random();
                // nextInt(5) yields 0 to 4, so the reported drop is 1 to 5 degrees above the
                // passed value; for example, 3 becomes 4 to 8.
                intent.putExtra("coolingDegrees", coolingDegrees + random.nextInt(5) + 1);
                intent.putExtra("coolingPower", true);
                intent.putExtra("savedTime", savedTime);
                // finish removes this screen so returning from SuccessActivity does not land here;
                // the full-screen ad is requested last.
                startActivity(intent);
                finish();
                AdsSdk.showDefaultAd("full");
            }
        },3500);
    }

    private void setupClickListener() {
        title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_left){
            // Clears the pending tasks before leaving, so the delayed jump cannot open
            // SuccessActivity after back is pressed.
            cancelPending();
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        // Stops the 3500 ms timer so SuccessActivity is not launched while this screen is in the
        // background.
        cancelPending();
        super.onPause();
    }

    /**
     * A pause cancelled the animations and the jump to SuccessActivity, so they start again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            startCooling();
        }
    }

    @Override
    protected void onDestroy() {
        cancelPending();
        super.onDestroy();
    }

    /**
     * Called from back, pause, destroy and the timer. Each step is null-checked, so repeated calls
     * are harmless. Clearing handler also drops the pending jump to SuccessActivity, which
     * onResume posts again after a pause.
     */
    private void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (bubblelayout != null) {
            bubblelayout.clearBubbles();
            bubblelayout.stop();
        }
        if (lineAnimator != null) {
            lineAnimator.cancel();
        }
    }


}
