/*
 * Shows the result screen after an optimization run and picks a cooling or a power-saving result
 * from the "coolingPower" extra. onCreate reads four extras, fills the texts through showResult,
 * wires the clicks and plays the completion animation once. Tapping the result card carries the
 * values on to the other optimization screen. Back, or the title's left icon, opens MainActivity
 * instead. onDestroy cancels the animation.
 */
package com.welvevik.battery.myactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.welvevik.battery.saver.R;

public class SuccessActivity extends MyBaseActivity implements View.OnClickListener {

  @BindView(R.id.title_left)
  ImageView title_left;
  @BindView(R.id.title_name)
  TextView title_name;
  @BindView(R.id.success_lottie)
  LottieAnimationView success_lottie;
  @BindView(R.id.success_item)
  FrameLayout success_item;
  @BindView(R.id.success_icon)
  ImageView success_icon;
  @BindView(R.id.success_title)
  TextView success_title;
  @BindView(R.id.success_desc)
  TextView success_desc;
  @BindView(R.id.success_tip)
  TextView success_tip;
  @BindView(R.id.success_ok)
  TextView success_ok;
  private int coolingDegrees;
  /**
   * Read as minutes: showResult multiplies it by 60 to get seconds before splitting it into hours
   * and minutes.
   */
  private int savedTime;
  private boolean coolingPower;
  private int currentTemperature;

  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_success);
    Intent intent = getIntent();
    this.coolingDegrees = intent.getIntExtra("coolingDegrees", 0);
    this.savedTime = intent.getIntExtra("savedTime", 0);
    this.coolingPower = intent.getBooleanExtra("coolingPower", false);
    // The defaults apply when an extra is missing: 0 for degrees and time, false for coolingPower
    // and 25 for temperature, the same defaults PowerSavingActivity uses.
    this.currentTemperature = intent.getIntExtra("current_temperature", 25);
    showResult();
    bindListeners();
    this.success_lottie.setAnimation("complete.json");
    this.success_lottie.loop(false);
    this.success_lottie.playAnimation();
  }

  private void showResult() {
    // PowerSavingActivity always sends coolingPower as false, so a result reached from there takes
    // the else branch.
    if (this.coolingPower) {
      this.title_name.setText(getString(R.string.batterycooling));
      this.success_icon.setImageResource(R.mipmap.success_icon_cooling2);
      this.success_title.setText(R.string.optimize);
      this.success_desc.setText(R.string.extend_usetime);
      this.success_tip.setText(R.string.reduce_cooling);
      this.success_ok.setText(coolingDegrees + "℃");
    } else {
      this.title_name.setText(getString(R.string.power_saving));
      this.success_icon.setImageResource(R.mipmap.success_icon_cooling);
      this.success_title.setText(R.string.battery_temperature);
      String format = String
          .format(getResources().getString(R.string.current_temperature), currentTemperature);
      SpannableString desc = new SpannableString(format);
      // Highlight the temperature value in red
      int firstIndex = format.indexOf("" + currentTemperature);
      if (firstIndex != -1) {
        // The span ends at length - 1, so the last character of the text stays uncoloured. When
        // there is no match, nothing is highlighted.
        desc.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0d0d")), firstIndex,
            desc.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      this.success_desc.setText(desc);
      this.success_tip.setText(R.string.extend_usetime);
      // For savedTime 75, 75 * 60 = 4500 seconds. 4500 / 3600 gives 1 hour and (4500 % 3600) / 60
      // gives 15 minutes, so the text reads "1h 15min".
      this.success_ok.setText((savedTime * 60) / 3600 + "h "
          + ((savedTime * 60) % 3600) / 60 + "min");
    }
  }

  private void bindListeners() {
    this.title_left.setOnClickListener(this);
    this.success_item.setOnClickListener(this);
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_left:
        onBackPressed();
        break;
      case R.id.success_item:
        // The card leads to the other screen: a cooling result opens PowerSavingActivity and a
        // power-saving result opens BatteryCoolingActivity. Both receive all four values, and this
        // screen then finishes.
        if (coolingPower) {
          Intent intent = new Intent(this, PowerSavingActivity.class);
          intent.putExtra("coolingDegrees", coolingDegrees);
          intent.putExtra("coolingPower", coolingPower);
          intent.putExtra("savedTime", savedTime);
          intent.putExtra("current_temperature", currentTemperature);
          startActivity(intent);
          finish();
        } else {
          Intent intent = new Intent(this, BatteryCoolingActivity.class);
          intent.putExtra("coolingDegrees", coolingDegrees);
          intent.putExtra("savedTime", savedTime);
          intent.putExtra("coolingPower", coolingPower);
          intent.putExtra("current_temperature", currentTemperature);
          startActivity(intent);
          finish();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Replaces the default back behaviour without calling super: it always opens MainActivity with
   * three of the values and finishes. coolingPower is not passed on, and the title's left icon
   * also ends up here.
   */
  public void onBackPressed() {
    Intent i = new Intent(this, MainActivity.class);
    i.putExtra("coolingDegrees", coolingDegrees);
    i.putExtra("current_temperature", currentTemperature);
    i.putExtra("savedTime", savedTime);
    startActivity(i);
    finish();
  }

  protected void onDestroy() {
    // The null check covers the bound view having already been cleared by the time the activity is
    // destroyed.
    if (this.success_lottie != null) {
      this.success_lottie.cancelAnimation();
    }
    super.onDestroy();
  }
}
