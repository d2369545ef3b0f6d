/*
 * Keeps process-wide screen size, card size, fonts and the shared CardDrawer in static fields, and
 * offers small helpers for starting the game screen, logging memory and painting asset
 * backgrounds. initialize must run with an Activity before the getters return useful values: until
 * then the sizes read 0 and the fonts and drawer read null. It also writes Card.CARD_WIDTH and
 * Card.CARD_HEIGHT, which the card drawer is later built from.
 */
package com.telvinia.fool5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.telvinia.fool5.models.Card;
import com.telvinia.fool5.models.CardDrawer;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class MyStaff {
	/**
	 * Always the longer display side, so sizes are worked out as landscape whatever the
	 * orientation at startup.
	 */
	private static int sScreenWidth;
	private static int sScreenHeight;
	@SuppressLint("StaticFieldLeak")
	private static CardDrawer sCardDrawer;
	private static Typeface sTfBold;
	private static Typeface sTfBI ;

	public static int getScreenWidth() {
		return sScreenWidth;
	}

	public static int getScreenHeight() {
		return sScreenHeight;
	}

	static void setCardDrawer(CardDrawer cardDrawer) {
		sCardDrawer = cardDrawer;
	}

	public static CardDrawer getCardDrawer() {
		return sCardDrawer;
	}

	public static Typeface getTypefaceBold() {
		return sTfBold;
	}

	static Typeface getTypefaceBoldItalic() {
		return sTfBI;
	}

	public static void initialize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For a 720x1280 portrait display, the width becomes 1280 and the height 720.
		sScreenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		sScreenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		// Only an exact 3:2 ratio gets the smaller card. 1080x720 gives a width of 72 and a height
		// of (int)100.8 = 100. 1920x1080 gives (int)118.8 = 118 and (int)165.2 = 165.
		if (((float) sScreenWidth / (float) sScreenHeight) == 1.5f) {
			Card.CARD_WIDTH = (int) (sScreenHeight * 0.1);
		} else {
			Card.CARD_WIDTH = (int) (sScreenHeight * 0.11);
		}
		Card.CARD_HEIGHT = (int) (Card.CARD_WIDTH * 1.4);
		sTfBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
		sTfBI = Typeface.createFromAsset(activity.getAssets(), "fonts/GEORGIAZ.TTF");
	}

	static void startGameActivity(Activity act, int cardsCount, int botsCount, int localPlayers, int rules,
								  int aiLevel, int level) {
		// The game setup travels as int extras under fixed keys, so the receiving screen must read
		// the same names.
		Intent intent = new Intent(act, GameActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("botsCount", botsCount);
		intent.putExtra("localPlayersCount", localPlayers);
		intent.putExtra("cardsCount", cardsCount);
		intent.putExtra("rules", rules);
		intent.putExtra("aiLevel", aiLevel);
		intent.putExtra("level", level);
		act.startActivity(intent);
	}

	@SuppressWarnings({"deprecation", "unused"})
    static void showMemory(String addMess) {
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);

		// The memory totals come in kilobytes and are divided by 1024 to give megabytes. addMess
		// is joined with no separator, as in "after loading cardsApp Memory: ...".
		String memMessage = String.format(
				addMess + "App Memory: Pss=%.2f MB Private=%.2f MB Shared=%.2f MB",
				memoryInfo.getTotalPss() / 1024.0,
				memoryInfo.getTotalPrivateDirty() / 1024.0,
				memoryInfo.getTotalSharedDirty() / 1024.0);

		Log.i("MEMORY", memMessage);
	}

	static void setBackgroundFromAssets(Context context, View layout, String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.outWidth = getScreenWidth();
		options.outHeight = getScreenHeight();
		// ARGB_4444 stores two bytes per pixel, half of ARGB_8888, at the cost of colour depth.
		// Dithering softens the banding this causes.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inDither = true;

		InputStream is;
		try {
			is = context.getAssets().open(fileName);
		} catch (IOException ignored) {
			// If the asset can't be opened, the view keeps its current background.
			return;
		}
		Bitmap backBitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException ignored) {
		}
		Drawable drawable = new BitmapDrawable(context.getResources(), backBitmap);
		// setBackground exists from API 16 (JELLY_BEAN), so older versions fall back to the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			layout.setBackground(drawable);
		} else {
			layout.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Uses the same API 16 threshold as the background helper above.
	 */
	public static boolean possibleForCurrentApi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

}
