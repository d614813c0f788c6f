package com.welvevik.battery.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvevik.battery.saver.R;

/**
 * Typeface.createFromAsset only works for the assets folder, not the raw res folder.
 */
public class MyTextView extends TextView {

    Context context;

    String fontPath = null;

    public MyTextView(Context context) {
        super(context, null);
        this.context = context;
    }

    /**
     * Both constructors store context, which setTypeface(String) and applyAttributes depend on;
     * only this one reads the font attribute.
     */
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
        fontPath = attributes.getString(R.styleable.MyTextView_fontAsset);
        attributes.recycle();
        // A missing or empty attribute keeps the default typeface. The value is a path inside the
        // assets folder.
        if (!TextUtils.isEmpty(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            setTypeface(typeface);
        }
    }

    public void setTypeface(String typeFaceFile) {
        // Null or empty names are ignored, so the current typeface and fontPath stay unchanged.
        if(TextUtils.isEmpty(typeFaceFile)) return;

        fontPath = typeFaceFile;
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        setTypeface(typeface);
    }

}
