/*
 * Animates falling, spinning snow bitmaps over the view's area. initView decodes the same snow
 * image five times into bitmaps and attaches an infinitely repeating animator. Its update listener
 * advances every SnowFlake in flakes by its speeds times the seconds since the previous update,
 * then invalidates. onDraw draws each flake rotated about its own center at its current position,
 * and flakes that pass the bottom edge wrap to just above the top.
 */
package com.welvevik.battery.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.welvevik.battery.saver.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleSnowView extends View {

    /**
     * The 0 to 1 value is not read; motion comes from wall-clock time between updates.
     */
    private ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    private ArrayList<SnowFlake> flakes;

    private int snowNumber = 0;

    private Bitmap snowBitmap1;
    private Bitmap snowBitmap2;
    private Bitmap snowBitmap3;
    private Bitmap snowBitmap4;
    private Bitmap snowBitmap5;

    private ArrayList<Bitmap> bitmaps;

    private Matrix matrix;

    private long lastTime;

    public SingleSnowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SingleSnowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        flakes = new ArrayList<>();
        // Each decode yields a separate Bitmap of the same resource, giving five list entries.
        snowBitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fall_snow);
        snowBitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fall_snow);
        snowBitmap3 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fall_snow);
        snowBitmap4 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fall_snow);
        snowBitmap5 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fall_snow);
        bitmaps = new ArrayList<>();
        bitmaps.add(snowBitmap1);
        bitmaps.add(snowBitmap2);
        bitmaps.add(snowBitmap3);
        bitmaps.add(snowBitmap4);
        bitmaps.add(snowBitmap5);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long currentTime = System.currentTimeMillis();
                // Converts elapsed milliseconds to seconds, e.g. 16 ms gives 0.016, so a flake at
                // speed 100 moves 1.6 px that frame regardless of frame rate.
                float time = (currentTime - lastTime) / 1000f;
                lastTime = currentTime;
                for (SnowFlake flake : flakes) {
                    flake.y += flake.speed * time;
                    if (flake.y > getHeight()) {
                        // Resetting to minus the flake's height places it fully above the top
                        // edge, so it slides back into view instead of popping in.
                        flake.y = 0 - flake.height;
                    }
                    flake.rotation += flake.rotationSpeed * time;
                }
                invalidate();
            }
        });
        // The repeat keeps update callbacks coming indefinitely; the 2000 ms duration does not
        // scale the motion because positions use elapsed time.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(2000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (SnowFlake flake : flakes) {
            // Rotates about the flake's center: shift the center to the origin, rotate by rotation
            // degrees, then shift back and offset to x,y, e.g. width 20 moves by -10, rotates,
            // then moves by 10 + x.
            matrix.setTranslate(-flake.width / 2, -flake.height / 2);
            matrix.postRotate(flake.rotation);
            matrix.postTranslate(flake.width / 2 + flake.x, flake.height / 2 + flake.y);
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }
    }

    public int getSnowNumber() {
        // Caps the reported count at 75, e.g. a stored 120 reads as 75.
        return snowNumber < 75 ? snowNumber : 75;
    }

    /**
     * Mutable per-flake state read and written directly: x and y are the top-left position in
     * pixels, speed is pixels per second, and rotation and rotationSpeed are degrees and degrees
     * per second.
     */
    public static class SnowFlake {
        /**
         * Static, so one map is shared by every SnowFlake across all view instances.
         */
        private static HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

        public int width;
        public int height;
        public float speed;
        public float x;
        public float y;
        public float rotation;
        public float rotationSpeed;
        public Bitmap bitmap;

        @Override
        public String toString() {
            // Omits rotation, rotationSpeed and bitmap.
            return "width:" + width + "  height:" + height + "  speed:" + speed + "  x:" + x + "  y:" + y;
        }
    }
}
