/*
 * Acts as a floating FrameLayout placed in a WindowManager window. It forwards back, menu and
 * click input to a WidgetListener and, while touch handling is on, lets the user drag it. dismiss
 * removes it from the window and is guarded by attached, so repeated calls do no harm. Dragging
 * reads layoutParams, windowManager and screenHeight, which this class reads but never assigns.
 */
package com.android.module.charge.util;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WidgetContainer extends FrameLayout implements View.OnClickListener {

    /**
     * Cleared before removeView, so a later dismiss returns early instead of removing the view
     * twice.
     */
    private boolean attached;
    private WidgetListener listener;
    private WindowManager windowManager;

    /**
     * While true, the container takes every touch from its children and treats it as a click or a
     * drag.
     */
    boolean touchEnabled;
    WindowManager.LayoutParams layoutParams;
    int screenHeight;
    private float downRawX;
    private float downRawY;
    private boolean moved;

    @Override
    public void onClick(View v) {
        if (null != listener) {
            listener.onClicked();
        }
    }

    public void dismiss() {
        if (!attached || null == windowManager) {
            return;
        }
        try {
            attached = false;
            windowManager.removeView(WidgetContainer.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWidgetListener(WidgetListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up of back and menu goes to the listener. A true answer consumes it; otherwise
        // normal dispatch runs, and key-down events always take that path.
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    if (null != listener && listener.onBackPressed()) {
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    if (null != listener && listener.onMenuPressed()) {
                        return true;
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface WidgetListener {
        boolean onBackPressed();
        boolean onMenuPressed();
        void onClicked();
    }

    protected WidgetContainer() {
        super(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning touchEnabled steals every gesture from child views whenever touch handling is
        // on.
        return touchEnabled;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (touchEnabled) {
            // A release counts as a click only if no move passed the 20 px threshold since the
            // down, and it is consumed only when a listener exists.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (!moved) {
                    if (null != listener) {
                        listener.onClicked();
                        return true;
                    }
                }
            } else if (MotionEvent.ACTION_DOWN == event.getAction()) {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                moved = false;
                // Returning true on down is needed to receive the move and up events that follow.
                return true;
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // A step of more than 20 px on either axis from the last anchor counts as a drag.
                // Smaller jitter is ignored and still allows a click.
                boolean farEnough = Math.abs(dx) > 20 || Math.abs(dy) > 20;
                if (farEnough) {
                    moved = true;
                    // Moves the anchor to the current point, so the next 20 px step is measured
                    // from here.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    layoutParams.x = ((int) downRawX) - getWidth() / 2;
                    // y counts up from the bottom. With screenHeight 1920, rawY 1000 and a 200 px
                    // tall view, y = 1920 - 1000 - 100 = 820.
                    layoutParams.y = screenHeight - ((int) downRawY) - getHeight() / 2;
                    windowManager.updateViewLayout(WidgetContainer.this, layoutParams);
                }
            }
            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }
}
