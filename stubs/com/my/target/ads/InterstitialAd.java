package com.my.target.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network's interstitial, which this build does not ship: it has only the
 * members the game calls, answers every load with onNoAd and never shows an ad.
 */
public class InterstitialAd {
    private final int slotId;
    private InterstitialAdListener listener;

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd interstitialAd);

        void onNoAd(String reason, InterstitialAd interstitialAd);

        void onClick(InterstitialAd interstitialAd);

        void onDismiss(InterstitialAd interstitialAd);

        void onVideoCompleted(InterstitialAd interstitialAd);

        void onDisplay(InterstitialAd interstitialAd);
    }

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("InterstitialAd", "ad requested for slot " + slotId);
        if (listener != null) {
            listener.onNoAd("no ad network in this build", this);
        }
    }

    public void show() {
    }
}
