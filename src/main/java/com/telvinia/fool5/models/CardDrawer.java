/*
 * Prepares card images once: the constructor paints a face for every weight from 6 to the ace in
 * all four suits, then the back, each a rounded rectangle of the given size. The faces sit in an
 * array at Card.getCardIndex positions, so getFace finds them by a card's weight and suit;
 * positions below weight 6 stay null. The progress bar counts 37 steps, one per bitmap.
 */
package com.telvinia.fool5.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.telvinia.fool5.CustomProgressbar;
import com.telvinia.fool5.MyStaff;

/**
 * Draws every card face and the card back once, at the card size, and keeps the bitmaps.
 * Runs off the UI thread; the progress bar moves on by one for every card drawn.
 */
public class CardDrawer {
    /**
     * Sized for the highest index, 3 * 15 + 14 + 1 = 60 slots, of which 36 hold faces.
     */
    private Bitmap[] faces = new Bitmap[Card.getCardIndex(14, 3) + 1];
    private Bitmap shirt;
    private int width, height;

    public CardDrawer(Context context, CustomProgressbar progressbar, int width, int height) {
        this.width = width;
        this.height = height;
        progressbar.setMax(4 * 9 + 1);
        progressbar.setProgress(0);
        for (int suit = 0; suit < 4; suit++) {
            for (int weight = 6; weight <= 14; weight++) {
                // No pack is needed to draw: only the suit colour and the label are read.
                faces[Card.getCardIndex(weight, suit)] = drawFace(new Card(suit, weight, null));
                progressbar.incrementProgressBy(1);
            }
        }
        shirt = drawPlain(Color.rgb(150, 30, 40));
        progressbar.incrementProgressBy(1);
    }

    private Bitmap drawPlain(int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Corner radius is a tenth of the width; the border is then stroked one pixel in so it
        // stays inside the bitmap.
        canvas.drawRoundRect(new RectF(0, 0, width, height), width / 10f, width / 10f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(new RectF(0, 0, width - 1, height - 1), width / 10f, width / 10f, paint);
        return bitmap;
    }

    private Bitmap drawFace(Card card) {
        Bitmap bitmap = drawPlain(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(card.isRed() ? Color.RED : Color.BLACK);
        paint.setTypeface(MyStaff.getTypefaceBold());
        paint.setTextAlign(Paint.Align.CENTER);
        // The label is a third of the width high, its baseline an eighth of the width below
        // centre, so the text sits about midway.
        paint.setTextSize(width / 3f);
        canvas.drawText(card.toString(), width / 2f, height / 2f + width / 8f, paint);
        return bitmap;
    }

    public Bitmap getFace(Card card) {
        return faces[Card.getCardIndex(card.getWeight(), card.getSuit())];
    }

    public Bitmap getShirt() {
        return shirt;
    }
}
