package com.welvevik.battery.myactivity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.android.client.AdsSdk;
import com.welvevik.battery.model.AppUsage;
import com.welvevik.battery.util.UsageProvider;
import com.welvevik.battery.saver.R;

import java.util.List;
import java.util.Random;

/**
 * Shows an animated progress count, then opens SuccessActivity in power-saving mode. It passes
 * along the temperature and cooling values it received, plus a saved-time figure.
 */
public class PowerSavingActivity extends MyBaseActivity implements View.OnClickListener {

  @BindView(R.id.title_left)
  ImageView title_left;
  @BindView(R.id.title_name)
  TextView title_name;
  private ObjectAnimator animator;
  @BindView(R.id.virtual_ring)
  ImageView virtual_ring;
  @BindView(R.id.power_circle)
  ImageView power_circle;
  @BindView(R.id.power_completion_degree)
  TextView power_completion_degree;
  private int currentTemperature;
  private int coolingDegrees;
  private int savedTime;
  private List<AppUsage> saverItems;
  private boolean cancelled;
  /** Counts the counting threads started; each one runs only while it is the newest. */
  private int countRun;
  private Handler handler;
  /**
   * Runs on the main-thread handler 50 ms after start. If the success screen opens before this
   * finishes, saverItems is still null and the fallback of 10 is used.
   */
  private Runnable loadItemsTask = new Runnable() {
    public void run() {
      PowerSavingActivity.this.saverItems =
          UsageProvider.getInstance(PowerSavingActivity.this).getAppUsageList();
    }
  };

  private Runnable openSuccessTask = new Runnable() {
    private int savedValue;

    // stopTasks runs first so the counting thread and any pending handler posts end before this
    // screen finishes.
    public void run() {
      PowerSavingActivity.this.stopTasks();
      Intent intent = new Intent(PowerSavingActivity.this, SuccessActivity.class);
      float value = new Random().nextFloat();
      if (PowerSavingActivity.this.saverItems != null) {
        // Gives a value in [size, 3 * size] after the clamp below. With 5 items and value 0.1,
        // round(1.5) = 2, which is raised to 5. With value 0.4 the result is 6.
        savedValue = Math.round(PowerSavingActivity.this.saverItems.size() * 3 * value);
        if ((savedValue <= 0) || (savedValue < PowerSavingActivity.this.saverItems.size())) {
          savedValue = PowerSavingActivity.this.saverItems.size();
        }
      } else {
        savedValue = 10;
      }
      // The final figure is never below the savedTime received in the intent.
      if (PowerSavingActivity.this.savedTime > savedValue) {
        savedValue = PowerSavingActivity.this.savedTime;
      }
      intent.putExtra("savedTime", savedValue);
      intent.putExtra("coolingPower", false);
      intent.putExtra("current_temperature", PowerSavingActivity.this.currentTemperature);
      intent.putExtra("coolingDegrees", PowerSavingActivity.this.coolingDegrees);
      PowerSavingActivity.this.startActivity(intent);
      PowerSavingActivity.this.finish();
      AdsSdk.showDefaultAd("full");
    }
  };

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_powersaving);
    this.currentTemperature = getIntent().getIntExtra("current_temperature", 25);
    this.coolingDegrees = getIntent().getIntExtra("coolingDegrees", 0);
    this.savedTime = getIntent().getIntExtra("savedTime", 0);
    this.handler = new Handler();
    startCount();
    bindListeners();
  }

  private void startCount() {
    this.title_name.setText(getString(R.string.power_saving));
    this.power_circle.post(new Runnable() {
      public void run() {
        int circleHeight = power_circle.getHeight();
        int textHeight = PowerSavingActivity.this.power_completion_degree.getHeight();
        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) PowerSavingActivity.this.power_completion_degree
            .getLayoutParams();
        // Centers the text vertically over the circle. A 200 px circle and 40 px text give a 80 px
        // margin. It is posted so that both heights are measured after layout.
        layoutParams.topMargin = ((circleHeight - textHeight) / 2);
        PowerSavingActivity.this.power_completion_degree.setLayoutParams(layoutParams);
      }
    });
    // animator stays null until this runs 500 ms later, which is why stopTasks checks it for null.
    // Posted on handler, so stopTasks removes it.
    this.handler.postDelayed(new Runnable() {
      public void run() {
        animator = ObjectAnimator.ofFloat(virtual_ring, View.ROTATION, 0, 360f);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
      }
    }, 500);
    this.handler.postDelayed(this.loadItemsTask, 50);
    // Counts the shown percentage up in random steps; at 100% the result screen is opened
    final int run = ++countRun;
    new Thread(new Runnable() {
      public void run() {
        Random random = new Random();
        long value = 0;
        // value is clamped to 100, so this loop ends only through cancelled, which stopTasks in
        // openSuccessTask sets, or through a newer count.
        while (value <= 100) {
          // Checked before and after the sleep so no text update is posted once stopTasks has run,
          // or once a newer count has started.
          if (cancelled || run != countRun) {
            break;
          }
          try {
            // Each step waits between 70 and 299 ms.
            int randomValue = random.nextInt(300);
            if (randomValue < 70) {
              randomValue = 70;
            }
            Thread.sleep(randomValue);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          if (cancelled || run != countRun) {
            break;
          }
          final long displayValue = value;
          runOnUiThread(new Runnable() {
            public void run() {
              power_completion_degree.setText(displayValue + "%");
              // 100 may be shown more than once before the first openSuccessTask stops the loop.
              // stopTasks drops any repeated posts, and an update that runs after it opens nothing.
              if (displayValue == 100 && !cancelled) {
                handler.postDelayed(openSuccessTask, 500);
              }
            }
          });
          // Adds 1 to 6 per step.
          value += (random.nextInt(6) + 1);
          if (value > 100) {
            value = 100;
          }
        }
      }
    }).start();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request 100, the returned data is passed up as result 300. Without data, the screen just
    // finishes.
    if (requestCode == 100) {
      if (data != null) {
        setResult(300, data);
      }
      finish();
    }
  }

  private void bindListeners() {
    this.title_left.setOnClickListener(this);
  }

  public void onClick(View v) {
    if (v.getId() == R.id.title_left) {
      stopTasks();
      onBackPressed();
    }
  }

  protected void onPause() {
    stopTasks();
    super.onPause();
  }

  /**
   * A pause cancelled the count and the result screen, so the count starts again.
   */
  protected void onResume() {
    super.onResume();
    if (cancelled) {
      cancelled = false;
      startCount();
    }
  }

  protected void onDestroy() {
    stopTasks();
    super.onDestroy();
  }

  private void stopTasks() {
    this.cancelled = true;
    if (this.handler != null) {
      this.handler.removeCallbacksAndMessages(null);
    }
    if (this.animator != null) {
      this.animator.cancel();
    }
  }
}
