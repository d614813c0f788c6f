/*
 * Draws a horizontal bar whose filled part shows progress as a share of max. The constructor sets
 * hard-coded defaults first, then initAttributes overrides height, max, progress and both colors
 * from XML attributes and builds the shared Paint and RectF. onMeasure records the measured width,
 * which onDraw uses for both rectangles, while the height comes from the attribute and not from
 * measurement. setProgress clamps the value and invalidates so that the next onDraw repaints the
 * fill.
 */
package com.welvevik.battery.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvevik.battery.saver.R;

public class CustomProgressBar extends View {

    private Paint paint;
    RectF rect;
    private Context context;

    private float left, top;
    private final int defaultWidth = 450;
    private final int defaultHeight = 40;
    private final int defaultMax = 100;
    private final int defaultProgress = 0;
    private final int defaultProgressColor = Color.parseColor("#0342aa");
    private final int defaultBackgroundColor = Color.parseColor("#80ffffff");
    private final int defaultRadius = 8;

    private int max;//最大值
    private int progress;//当前值
    private float viewWidth;//控件的最大宽度，可通过外部测量获得
    private float viewHeight;//控件的高度
    private int progressColor;
    private int backgroundColor;
    private float radius;//控件的四角的圆角半径，四个角均相同

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        progress = defaultProgress;
        max = defaultMax;
        viewHeight = defaultHeight;
        viewWidth = defaultWidth;
        progressColor = defaultProgressColor;
        backgroundColor = defaultBackgroundColor;
        radius = defaultRadius;
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Any attribute missing from the XML or style falls back to the default passed to its
        // getter; the corner radius is not read here.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressbarView, defStyleAttr, 0);
        viewHeight = attributes.getDimension(R.styleable.ProgressbarView_progressbarHeight, defaultHeight);//默认高度也是40px
        max = attributes.getInteger(R.styleable.ProgressbarView_progressbarMax, defaultMax);
        progress = attributes.getInteger(R.styleable.ProgressbarView_progressbarProgress, defaultProgress);
        progressColor = attributes.getColor(R.styleable.ProgressbarView_progressbarColor, defaultProgressColor);
        backgroundColor = attributes.getColor(R.styleable.ProgressbarView_progressbarBackground, defaultBackgroundColor);
        attributes.recycle();
        paint=new Paint();
        rect=new RectF();
        paint.setAntiAlias(true);
        // setFlags replaces the whole flag set with ANTI_ALIAS_FLAG, so antialiasing stays on and
        // any other flag is cleared.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#6190fb"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is reset to 0 on every draw, so both drawRoundRect calls produce square corners
        // whatever radius held before.
        radius=0;
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(10);
        left=0;
        top=0;
        // The background spans the full recorded width, e.g. width 450 and height 40 give the
        // rectangle 0,0 to 450,40.
        rect.set(left, top, viewWidth, viewHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);//绘制背景
        paint.setColor(progressColor);
        // The float cast makes the division fractional: progress 30, max 100, width 450 gives 0.3
        // × 450 = 135, so the fill covers 0 to 135, while integer division would give 30/100 = 0
        // and no fill.
        rect.set(left, top, (float) progress / max * viewWidth, viewHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);//绘制进度条
    }

    /**
     * Neither clamps the current progress to the new max nor invalidates, so the change shows only
     * on the next redraw triggered elsewhere.
     */
    public void setMax(int max){
        this.max=max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values up to max are kept as given, including negative ones; larger ones become max.
        if (progress <= max) {
            this.progress = progress;
        } else {
            this.progress=max;
        }
        // Requests a redraw so that onDraw recomputes the fill width from the stored progress.
        invalidate();
    }

}
