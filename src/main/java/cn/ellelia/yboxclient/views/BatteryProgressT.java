/*
 * Draws a battery icon with a coloured fill bar whose length reads progress as a percentage. A
 * negative level draws the invalid background alone. A level from 0 to lowValue draws the low
 * background and a bar in progressLowColor, and a higher level draws the ok background and a bar
 * in progressOkColor. The bar spans the inner area left after the custom padding attributes, and
 * the view's size follows the intrinsic size of the background last drawn. setProgress stores the
 * level and requests a redraw.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.ellelia.yboxclient.R;

/**
 * Description: 端子状态监控电池
 */
public class BatteryProgressT extends View {

    private Drawable batteryInvalidBcg;
    private Drawable batteryLowBcg;
    private Drawable batteryOkBcg;

    private int width;
    private int height;

    /**
     * Highest level still drawn as low. It is read from the lowValue attribute, with 20 as the
     * default.
     */
    private int lowValue;

    /**
     * These inset the fill bar inside the background. They come from the view's own styleable
     * attributes and are separate from View padding.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    /**
     * The default, used when the attribute is absent, is partly transparent black.
     */
    private int progressOkColor = 0xAA000000;

    private int progressLowColor = 0xAA000000;

    /**
     * Stays -1 until setProgress is called, so the invalid background is drawn first.
     */
    private int progress = -1;

    /**
     * Used only to fill the bar; bound is reused on every draw.
     */
    private Paint textPaint = new Paint();
    private Rect bound = new Rect();

    public BatteryProgressT(Context context) {
        this(context, null);
    }

    public BatteryProgressT(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BatteryProgressT);

        parseAttributes(typedArray);
    }

    private void parseAttributes(TypedArray ta){

        batteryOkBcg = ta.getDrawable(R.styleable.BatteryProgressT_batteryOkBcg);
        progressOkColor = ta.getColor(R.styleable.BatteryProgressT_progressOkColor, progressOkColor);

        batteryLowBcg = ta.getDrawable(R.styleable.BatteryProgressT_batteryLowBcg);
        progressLowColor = ta.getColor(R.styleable.BatteryProgressT_progressLowColor, progressLowColor);

        batteryInvalidBcg = ta.getDrawable(R.styleable.BatteryProgressT_batteryInvalidBcg);

        lowValue = ta.getInteger(R.styleable.BatteryProgressT_lowValue, 20);

        paddingLeft = ta.getDimensionPixelSize(R.styleable.BatteryProgressT_paddingLeft, 0);
        paddingRight = ta.getDimensionPixelSize(R.styleable.BatteryProgressT_paddingRight, 0);
        paddingTop = ta.getDimensionPixelSize(R.styleable.BatteryProgressT_paddingTop, 0);
        paddingBottom = ta.getDimensionPixelSize(R.styleable.BatteryProgressT_paddingBottom, 0);

        ta.recycle();

        textPaint.setStyle(Paint.Style.FILL);

        // batteryOkBcg must be set in XML, because its intrinsic size is read here and becomes the
        // initial measured size.
        width = batteryOkBcg.getIntrinsicWidth();
        height = batteryOkBcg.getIntrinsicHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // If the drawable for the current range is null, nothing is drawn for that range.
        if (progress < 0 && batteryInvalidBcg != null) {
            // width and height follow the drawable drawn last, and onMeasure returns them at the
            // next layout.
            width = batteryInvalidBcg.getIntrinsicWidth();
            height = batteryInvalidBcg.getIntrinsicHeight();
            batteryInvalidBcg.setBounds(0, 0, width, height);
            batteryInvalidBcg.draw(canvas);
        } else if (progress >= 0 && progress <= lowValue && batteryLowBcg != null) {
            width = batteryLowBcg.getIntrinsicWidth();
            height = batteryLowBcg.getIntrinsicHeight();
            batteryLowBcg.setBounds(0, 0, width, height);
            batteryLowBcg.draw(canvas);

            int containerLen = width - paddingLeft - paddingRight;
            // Multiplying before dividing keeps integer precision. For example, width 100 with
            // paddings 10 and 10 gives containerLen 80, and progress 15 gives 15 * 80 / 100 = 12,
            // so the bar spans x 10 to 22.
            int progressLen = progress * containerLen / 100;

            bound.left = paddingLeft;
            bound.right = paddingLeft + progressLen;
            bound.bottom = height - paddingBottom;
            bound.top = paddingTop;

            canvas.save();
            textPaint.setColor(progressLowColor);
            canvas.drawRect(bound, textPaint);
            canvas.restore();
        } else if (progress > lowValue && batteryOkBcg != null) {
            width = batteryOkBcg.getIntrinsicWidth();
            height = batteryOkBcg.getIntrinsicHeight();
            batteryOkBcg.setBounds(0, 0, width, height);
            batteryOkBcg.draw(canvas);

            int containerLen = width - paddingLeft - paddingRight;
            int progressLen = progress * containerLen / 100;

            bound.left = paddingLeft;
            bound.right = paddingLeft + progressLen;
            bound.bottom = height - paddingBottom;
            bound.top = paddingTop;

            canvas.save();
            textPaint.setColor(progressOkColor);
            canvas.drawRect(bound, textPaint);
            canvas.restore();
        }

    }

    public void setProgress(int progress){
        this.progress = progress;

        // Only redraws; a change of background size reaches the measured size at the next layout
        // pass.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the drawable's intrinsic size, or the size the parent offers when it has none.
        if(width > 0 && height > 0) {
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

}
