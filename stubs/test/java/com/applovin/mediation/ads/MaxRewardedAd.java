// Stand-in for AppLovin's rewarded ad, which cannot load or show from the AppLovin network here
// (test and example class path only; it comes before the real applovin-sdk 13.1.0 class on the class
// path): one instance per ad unit; a load calls back at once with pellevan.saykit.stubs.fakeMaxAd, or
// fails with the next code a test put in loadErrors (always 204 for a unit in unfilledUnits); a show
// displays the ad in an activity of its own (AdScreen) and pays its revenue, and when that activity is
// closed the user is rewarded and the ad hides.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import pellevan.saykit.stubs.AdScreen;
import pellevan.saykit.stubs.FakeMaxAdsKt;

public class MaxRewardedAd {
    /** The error codes the next loads (of any rewarded ad) fail with, in order; empty: they fill. */
    public static final Deque<Integer> loadErrors = new ArrayDeque<>();

    /** Ad units whose loads all fail with no fill (204). */
    public static final java.util.Set<String> unfilledUnits = new java.util.HashSet<>();

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd instance = instances.get(adUnitId);
        if (instance == null) {
            instance = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, instance);
        }
        return instance;
    }

    /** Forgets the instances, as a new process would. */
    public static synchronized void reset() {
        instances.clear();
        loadErrors.clear();
        unfilledUnits.clear();
    }

    public void setListener(MaxRewardedAdListener listener) {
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
        Integer code = unfilledUnits.contains(adUnitId) ? Integer.valueOf(204) : loadErrors.poll();
        if (code != null) {
            listener.onAdLoadFailed(adUnitId, FakeMaxAdsKt.fakeMaxError(code, "Load failed"));
        } else {
            ad = FakeMaxAdsKt.fakeMaxAd(adUnitId, MaxAdFormat.REWARDED);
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
        }, () -> close(shown));
    }

    private void close(MaxAd shown) {
        listener.onUserRewarded(shown, new MaxReward() {
            @Override
            public String getLabel() {
                return MaxReward.DEFAULT_LABEL;
            }

            @Override
            public int getAmount() {
                return MaxReward.DEFAULT_AMOUNT;
            }
        });
        listener.onAdHidden(shown);
    }
}
