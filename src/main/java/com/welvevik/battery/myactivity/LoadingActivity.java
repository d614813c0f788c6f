/*
 * Splash screen that slides the icon, title and subtitle into place with a 1200 ms bouncing
 * animation and then opens MainActivity. Navigation is scheduled from the animation's end
 * callback, 300 ms later. onDestroy removes both the pending task and the listener, so nothing
 * fires after the screen is gone.
 */
package com.welvevik.battery.myactivity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.welvevik.battery.saver.R;

public class LoadingActivity extends MyBaseActivity {

    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.subTitle)
    TextView subTitle;

    private Handler handler;
    /**
     * Delay in milliseconds before MainActivity opens; onAnimationEnd sets it to 300 just before
     * scheduling.
     */
    private long transitionDelay = 1000;
    private AnimatorSet animatorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        handler = new Handler();
        startEntranceAnimation();

    }

    private void startEntranceAnimation() {
        icon.setPivotX(icon.getWidth() / 2);
        icon.setPivotY(icon.getHeight() / 2);

        // Each view starts 500 px from its final spot (the icon from the left, the title from the
        // right, the subtitle from below) and ends at translation 0. The set's duration and
        // interpolator apply to all three.
        ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(icon, View.TRANSLATION_X, -500, 0);
        ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(title, View.TRANSLATION_X, 500, 0);
        ObjectAnimator subTitleAnimator = ObjectAnimator.ofFloat(subTitle, View.TRANSLATION_Y, 500, 0);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.play(iconAnimator).with(titleAnimator).with(subTitleAnimator);
        animatorSet.setDuration(1200);
        animatorSet.start();
        // The listener is attached after start; only the end callback does work, and it comes
        // later.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                transitionDelay = 300;
                scheduleNavigation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private void scheduleNavigation() {
        // A fresh Handler replaces the one from onCreate; onDestroy removes navigateRunnable from
        // whichever one is current.
        handler = new Handler();
        handler.postDelayed(navigateRunnable, transitionDelay);
    }

    /**
     * Kept in a field so onDestroy can remove this exact Runnable from the handler.
     */
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            // launch main activity
            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
            finish();
        }
    };


    @Override
    protected void onDestroy() {
        try {
            if (handler != null) {
                handler.removeCallbacks(navigateRunnable);
                handler = null;
            }
            if (animatorSet != null) {
                // cancel() also ends the set, and onAnimationEnd would schedule the navigation
                // again, so the listener goes first.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }


}
