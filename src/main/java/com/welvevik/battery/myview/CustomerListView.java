/*
 * Measures a ListView at the full height of its rows rather than the height its parent offers, by
 * replacing the height spec with an AT_MOST spec of a very large size. The width spec is passed
 * through unchanged.
 */
package com.welvevik.battery.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomerListView extends ListView {

    public CustomerListView(Context context) {
        super(context);
    }

    public CustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 将原来的MeasuredSpec转为MeasureSpec.AT_MOST的模式。
        int maxHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Shifting Integer.MAX_VALUE right by 2 keeps the size clear of the top two bits that
        // MeasureSpec reserves for the mode.
        super.onMeasure(widthMeasureSpec, maxHeightSpec);
    }
}
