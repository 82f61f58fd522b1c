// Stand-in for AppLovin's interstitial ad, which cannot load or show from the AppLovin network here
// (test and example class path only; it comes before the real applovin-sdk 13.1.0 class on the class
// path): a load calls back at once with pellevan.saykit.stubs.fakeMaxAd, or fails with the next code
// a test put in loadErrors; a show displays the ad in an activity of its own (AdScreen) and pays its
// revenue, and the ad hides when that activity is closed.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import pellevan.saykit.stubs.AdScreen;
import pellevan.saykit.stubs.FakeMaxAdsKt;

public class MaxInterstitialAd {
    /** The error codes the next loads (of any interstitial) fail with, in order; empty: they fill. */
    public static final Deque<Integer> loadErrors = new ArrayDeque<>();

    private final String adUnitId;
    /** The app it was made in: an ended test's ads, still loading, leave this test's errors alone. */
    private final Context context;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context.getApplicationContext();
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setExpirationListener(MaxAdExpirationListener listener) {
    }

    public void setExtraParameter(String key, String value) {
    }

    /** The local extras the SDK gave this ad (for the test's checks). */
    public final Map<String, Object> localExtras = new HashMap<>();

    public void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        Integer code = context == RuntimeEnvironment.getApplication() ? loadErrors.poll() : null;
        if (code != null) {
            listener.onAdLoadFailed(adUnitId, FakeMaxAdsKt.fakeMaxError(code, "Load failed"));
        } else {
            ad = FakeMaxAdsKt.fakeMaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
            listener.onAdLoaded(ad);
        }
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(String placement, String customData, Activity activity) {
        MaxAd shown = ad;
        ad = null;
        AdScreen.show(activity, () -> {
            listener.onAdDisplayed(shown);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
        }, () -> listener.onAdHidden(shown));
    }
}
