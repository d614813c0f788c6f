/*
 * Turns the fragment's user-visible hint into onVisibilityChanged callbacks for subclasses,
 * sending false only after a true has been sent. setUserVisibleHint sends the callback once
 * rootView is set. onViewCreated sends true itself when the fragment is visible but the hint was
 * never handled.
 */
package com.welvevik.battery.myfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class LazyLoadFragment extends Fragment {
    protected View rootView;
    /**
     * Set once setUserVisibleHint runs with a view present; cleared by resetState in onCreate.
     */
    private boolean visibilityHandled;
    private boolean notifiedVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without rootView no callback fires and visibilityHandled stays false, which leaves
        // onViewCreated to send it.
        if (rootView == null) {
            return;
        }
        visibilityHandled = true;
        if (isVisibleToUser) {
            onVisibilityChanged(true);
            notifiedVisible = true;
        } else if (notifiedVisible) {
            onVisibilityChanged(false);
            notifiedVisible = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**如果设置了用户可见性的API没有调用（特殊情况下），
         在见面创建时进行可见事件的回调，防止意外不能显示的情况出现*/
        if (!visibilityHandled && getUserVisibleHint()) {
            onVisibilityChanged(true);
            notifiedVisible = true;
        }
    }

    /**
     * Both flags start false for each new fragment instance.
     */
    private void resetState() {
        visibilityHandled = false;
        notifiedVisible = false;
    }

    /**
     * 用户可见性改变时调用，当fragment对用户可见时传入true，否则传入false
     */
    protected void onVisibilityChanged(boolean visible) {
    }
}
