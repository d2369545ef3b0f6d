/*
 * Draws a SeekBar as a row of scaled bitmap tiles that fill the width up to the current progress.
 * No standard track or thumb appears, since onDraw never calls the superclass. Tile sizes come
 * from initialize, which must run after layout params exist and before the first draw, because
 * createScaledBitmap rejects a zero size.
 */
package com.telvinia.fool5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomProgressbar extends SeekBar {
    Paint mBmpPaint = new Paint();
    Paint mTextPaint = new Paint();
    Bitmap mFiller;
    int mFillerWidth, mFillerHeight;

    public CustomProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void init(Context c) {
        mFiller = BitmapFactory.decodeResource(c.getResources(), R.drawable.clip_progress);
        if (!isInEditMode()) {
            mTextPaint.setShadowLayer(2, 0, 0, Color.WHITE);
        }
        mTextPaint.setColor(Color.BLUE);
        mTextPaint.setTextSize(10);
    }

    public CustomProgressbar(Context context) {
        super(context);
        init(context);
    }

    public CustomProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The bar is half the screen wide, each tile an eighth of that, and the bar 1.5 times a tile's
     * width tall; for example, a 1920 px screen gives 960, 120 and 180.
     */
    public void initialize() {
        getLayoutParams().width = MyStaff.getScreenWidth() / 2;
        mFillerWidth = getLayoutParams().width / 8;
        mFillerHeight = (int) (mFillerWidth * 1.5);
        getLayoutParams().height = mFillerHeight;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            int width = getWidth();
            Bitmap f = Bitmap.createScaledBitmap(mFiller, mFillerWidth, mFillerHeight, true);
            int offset = 5;
            // Multiplies before dividing, e.g. width 960, max 100, progress 50 gives 480.
            int pos = width * getProgress() / getMax();
            // Tiles start five pixels in and step by the tile width while the start is left of
            // pos, so the last tile can run past it. With pos 480 and 120 px tiles, tiles are
            // drawn at 5, 125, 245 and 365.
            for (int i = offset; i < pos; i += f.getWidth()) {
                canvas.drawBitmap(f, i, 0, mBmpPaint);
            }
            Rect r = new Rect(0, 0, 0, 0);
            if (!isInEditMode()) {
                mTextPaint.getTextBounds("" + getProgress(), 0, ("" + getProgress()).length(), r);
            }
        }
    }
}
