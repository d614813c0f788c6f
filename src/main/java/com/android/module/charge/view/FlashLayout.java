/*
 * Draws its children and then, while an animator runs, paints a translucent white gradient band
 * over them at a position taken from sweep. startFlash replaces any running animator, and its
 * update listener stores the animated fraction and invalidates, so each frame's dispatchDraw
 * places the band again. stopFlash drops the animator, and the next draw paints no band.
 */
package com.android.module.charge.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame whose children flash: a light band sweeps across them once every duration, from
 * startFlash() until stopFlash().
 */
public class FlashLayout extends FrameLayout {
    private final Paint bandPaint = new Paint();
    private ValueAnimator animator;
    /**
     * Read only by startFlash, so changing it while a flash runs takes effect at the next
     * startFlash.
     */
    private long duration = 1000;
    private float sweep;

    public FlashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void startFlash() {
        // Cancels any earlier animator so that repeated calls never leave two animators driving
        // sweep.
        stopFlash();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopFlash() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            // Redraws once more so that the last band drawn is cleared.
            invalidate();
        }
    }

    /** The band is a third of the width wide and moves from fully left to fully right. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the band lies on top of them.
        super.dispatchDraw(canvas);
        // Also skips drawing before layout, when a zero width would give an empty band.
        if (animator == null || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 3f;
        // With width 300 the band is 100 wide, and left runs from -100 at sweep 0 to 300 at sweep
        // 1. The band therefore starts and ends just off screen.
        float left = -band + (getWidth() + band) * sweep;
        // Built anew for each frame because the gradient's coordinates move with the band. Its
        // transparent ends fade the band's edges.
        bandPaint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{0x00FFFFFF, 0xAAFFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + band, getHeight(), bandPaint);
    }
}
