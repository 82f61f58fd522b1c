// Stand-in for AppLovin's banner view, whose ad network cannot be reached here (test and example class
// path only; it comes before the real applovin-sdk 13.1.0 class on the class path). A load fills with
// pellevan.saykit.stubs.fakeMaxAd; once the view is on screen the ad is displayed and pays its revenue,
// a click on it is the ad's click, and taking it off screen hides it. A test makes loads fail.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pellevan.saykit.stubs.FakeMaxAdsKt;

public class MaxAdView extends RelativeLayout {
    /** Each load's ad unit id and extra parameters, in order (for the test's checks). */
    public static final List<Map<String, String>> loads = new ArrayList<>();

    /** Loads whose floor extra ("jC7Fp") is above this get no fill (204). */
    public static float fillUpToFloor = Float.MAX_VALUE;

    /** This many next loads fail with no fill (204). */
    public static int failNext = 0;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extras = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
        setOnClickListener(v -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    /** Forgets the recorded loads and the failures asked for. */
    public static void reset() {
        loads.clear();
        fillUpToFloor = Float.MAX_VALUE;
        failNext = 0;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        Map<String, String> load = new HashMap<>(extras);
        load.put("ad_unit_id", adUnitId);
        String floor = extras.get("jC7Fp");
        boolean fail;
        synchronized (loads) {
            loads.add(load);
            fail = failNext > 0 || (floor != null && Float.parseFloat(floor) > fillUpToFloor);
            if (failNext > 0) failNext--;
        }
        deliver(fail);
    }

    /** Answers the listener on the main thread. */
    private void deliver(boolean fail) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onAdLoadFailed(adUnitId, FakeMaxAdsKt.fakeMaxError(204, "No fill"));
            } else {
                ad = FakeMaxAdsKt.fakeMaxAd(adUnitId, format);
                listener.onAdLoaded(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && listener != null) {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ad != null && listener != null) listener.onAdHidden(ad);
    }
}
