/*
 * Draws a steady stream of small bitmaps that drift right across the view. A background spawner
 * thread builds a bubble every 800 to 1099 ms with a random scale and row. onDraw moves each
 * bubble by its drift, drops those out of bounds and calls invalidate to draw again. start arms a
 * new spawner by clearing running so the next draw launches it; clearBubbles pauses spawning. stop
 * ends it and recycles both bitmaps, and start decodes the source again afterwards.
 */
package com.android.module.charge.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.module.charge.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class BubbleLayout2 extends View {
    // The spawner thread adds while the UI thread draws and removes.
    private List<Bubble> bubbles = new CopyOnWriteArrayList<>();

    private Random random = new Random();
    private int viewWidth;
    private int viewHeight;
    /**
     * running starts true, so no spawner runs until start clears it. animating keeps the spawner
     * loop going.
     */
    private boolean running = true;
    private boolean animating = false;
    private Bitmap sourceBitmap = null;
    private Bitmap scaledBitmap;
    private int widthDivisor;
    private int spawnDelayMs;
    private float riseSpeed;
    /**
     * volatile so an older spawner sees itself replaced and leaves its loop, leaving only the
     * newest thread adding bubbles.
     */
    private volatile Thread spawner;

    public BubbleLayout2(Context context) {
        super(context);
        init();
    }

    public BubbleLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Also run again by start after stop has recycled the source; the three tuning values are
     * reset to the same constants each time.
     */
    private void init() {
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cooling);
        // Used in the right-edge test as width / 4 * 2 with integer division first. A 101 px
        // bitmap gives 25 * 2 = 50.
        widthDivisor = 4;
        spawnDelayMs = 800;
        riseSpeed = 1.5f;
    }

    /**
     * Ends the spawn loop, drops the bubbles and recycles both bitmaps. The spawner stops scaling
     * once the source is recycled.
     */
    public void stop() {
        running = false;
        animating = false;
        bubbles.clear();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }
    }

    /**
     * Stops the spawner loop at its next check without recycling anything. A later start arms a
     * new spawner on the next draw.
     */
    public void clearBubbles() {
        animating = false;
        if (bubbles != null) {
            bubbles.clear();
        }
    }

    /**
     * running is set false on purpose. The next onDraw sees it, flips it back and starts one
     * spawner thread, which loops while animating stays true and no newer spawner has started.
     * A source that stop() recycled is decoded again.
     */
    public void start() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            init();
        }
        animating = true;
        // Clearing running also makes any sleeping older spawner leave its loop when it wakes.
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Only the first draw after start gets past this check, since it sets running back to true
        // and starts exactly one thread.
        if (!running) {
            running = true;
            spawner = new Thread() {
                @Override
                public void run() {
                    while (running && animating && spawner == this) {
                        Log.d("MyTest", "bubble Thread");
                        final Bubble bubble = new Bubble();
                        // Gives a size of 10 to 19. It only clamps y in onDraw and does not affect
                        // the drawn bitmap.
                        final int bubbleSize = random.nextInt(10) + 10;
                        // Gives a scale in [0.5, 0.8), so a 100 px wide source becomes 50 to 79 px
                        // wide.
                        final float scale = random.nextFloat() * 0.3f + 0.5f;
                        // Drift is 1.5 to 2.5 px per frame to the right. Speed 0 keeps each bubble
                        // on its random row.
                        final float currentRiseSpeed = random.nextFloat() + riseSpeed;

                        bubble.setScale(scale);
                        bubble.setSize(bubbleSize);
                        bubble.setSpeed(0);
                        bubble.setX(0f);
                        bubble.setY(random.nextInt(viewHeight));
                        bubble.setDrift(currentRiseSpeed);

                        // Once stop has recycled the source, no scaling happens, the bubble keeps
                        // no bitmap and is not added.
                        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                            try {
                                int newWidth = (int) (sourceBitmap.getWidth() * bubble.getScale());
                                int newHeight = (int) (sourceBitmap.getHeight() * bubble.getScale());
                                if (newWidth <= 0 || newHeight <= 0) {
                                    throw new RuntimeException();
                                }

                                // Each bubble gets its own scaled copy. scaledBitmap keeps only
                                // the newest one, which is the one stop recycles.
                                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true);
                                bubble.setBitmap(scaledBitmap);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError outOfMemoryError) {
                                // Out of memory leaves the bubble without a bitmap, so it is
                                // dropped rather than ending the thread.
                                bubble.setBitmap(null);
                            }
                        }
                        // A bubble without a bitmap is never drawn.
                        if (bubble.getBitmap() != null) {
                            bubbles.add(bubble);
                        }
                        try {
                            // Waits 800 to 1099 ms between bubbles. An interrupt is printed and
                            // the loop carries on.
                            Thread.sleep(random.nextInt(300) + spawnDelayMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            spawner.start();
        }

        // Iterates a snapshot, so removals from the live list during this pass do not disturb the
        // loop.
        List<Bubble> listCopy = new ArrayList<>(bubbles);
        Paint paint = new Paint();
        for (Bubble bubble : listCopy) {
            if (bubble == null) {
                bubbles.remove(bubble);
                return;
            }

            // With speed 0, this drops a bubble spawned on row 0.
            if (bubble.getY() - bubble.getSpeed() <= 0) {
                bubbles.remove(bubble);
                continue;
            }

            // Drops bubbles whose bitmap would reach the bottom edge. In a 400 px tall view with a
            // 60 px bitmap, rows from 340 down go on their first frame.
            if (bubble.getY() + bubble.getSpeed() + bubble.getBitmap().getHeight() >= viewHeight) {
                bubbles.remove(bubble);
                continue;
            }

            // Drops a bubble when x minus drift plus half the bitmap width reaches the right edge.
            // With a 400 px view, a 60 px bitmap (60 / 4 * 2 = 30) and drift 2, that happens once
            // x reaches 372.
            if (bubble.getX() - bubble.getDrift() + bubble.getBitmap().getWidth() / widthDivisor * 2 >= viewWidth) {
                bubbles.remove(bubble);
                continue;
            }

            int bubbleIndex = bubbles.indexOf(bubble);
            // Keeps y between size and viewHeight minus size; a bubble on row 5 with size 15 is
            // pushed to 15.
            if (bubble.getY() - bubble.getSpeed() <= bubble.getSize()) {
                bubble.setY(bubble.getSize());
            } else if (bubble.getY() - bubble.getSpeed() >= viewHeight - bubble.getSize()) {
                bubble.setY(viewHeight - bubble.getSize());
            } else {
                bubble.setY(bubble.getY() - bubble.getSpeed());
            }

            bubble.setX(bubble.getX() + bubble.getDrift());
            bubbles.set(bubbleIndex, bubble);

            Bitmap bitmap = bubble.getBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, bubble.getX(), bubble.getY(), paint);
            } else {
                bubbles.remove(bubble);
            }
        }

        // Requests the next frame at once, so the view keeps redrawing even when there are no
        // bubbles.
        invalidate();
    }

    /**
     * x and y are the bitmap's top-left corner in view pixels. speed is the upward step per frame,
     * drift the rightward step, and size a margin used to clamp y.
     */
    private class Bubble {
        private float y;
        private float x;
        private float size;
        private float scale;
        private float speed;
        private float drift;
        private Bitmap bitmap = null;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float getScale() {
            return this.scale;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getDrift() {
            return drift;
        }

        public void setDrift(float drift) {
            this.drift = drift;
        }
    }
}
