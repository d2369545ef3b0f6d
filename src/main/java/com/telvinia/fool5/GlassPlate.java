/*
 * An image title plate with a centered line of bold italic text drawn over it. Size and font come
 * from static fields shared by every instance, which initialize sets from the screen height. Until
 * initialize runs, plates measure as zero by zero.
 */
package com.telvinia.fool5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GlassPlate extends ImageView {

    private static int sFontSize = 0;
    private static int sHeight = 0;
    private static int sWidth = 0;

    private String mText = "";

    public GlassPlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.rules_title);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(sWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(sHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setText(String text) {
        this.mText = text;
    }

    public void setText(int resId) {
        this.mText = getResources().getString(resId);
    }

    /**
     * For example, a 1080 px screen gives a font of 72, a height of 151 and a width of 839, which
     * keeps the plate's aspect ratio fixed.
     */
    public static void initialize() {
        sFontSize = MyStaff.getScreenHeight() / 15;
        sHeight = (int) (MyStaff.getScreenHeight() * 0.14);
        sWidth = (int) (sHeight * 5.56);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sFontSize);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setDither(true);
        paint.setTypeface(MyStaff.getTypefaceBoldItalic());
        paint.setAntiAlias(true);
        // The baseline sits a quarter of the font size below the vertical middle; for example, 75
        // + 18 = 93 for height 151 and font 72.
        canvas.drawText(mText, this.getWidth() / 2, sHeight / 2 + sFontSize / 4, paint);
    }
}
