// Stand-in for AppLovin's native ad loader, whose ad network cannot be reached here (test and example
// class path only; it comes before the real applovin-sdk 13.1.0 class on the class path). A load
// fills the given MaxNativeAdView with pellevan.saykit.stubs.fakeMaxAd (its title is the network
// name), and a click on that view is the ad's click. A test makes loads fail.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import pellevan.saykit.stubs.FakeMaxAdsKt;

public class MaxNativeAdLoader {
    /** This many next loads fail with no fill (204). */
    public static int failNext = 0;

    /** How many loads were asked for (for the test's checks). */
    public static int loadCount = 0;

    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public static void reset() {
        failNext = 0;
        loadCount = 0;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd(MaxNativeAdView view) {
        boolean fail;
        synchronized (MaxNativeAdLoader.class) {
            loadCount++;
            fail = failNext > 0;
            if (failNext > 0) failNext--;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onNativeAdLoadFailed(adUnitId, FakeMaxAdsKt.fakeMaxError(204, "No fill"));
                return;
            }
            MaxAd ad = FakeMaxAdsKt.fakeMaxAd(adUnitId, MaxAdFormat.NATIVE);
            TextView title = view.getTitleTextView();
            if (title != null) title.setText(ad.getNetworkName());
            view.setOnClickListener(v -> listener.onNativeAdClicked(ad));
            listener.onNativeAdLoaded(view, ad);
        });
    }

    public void destroy(MaxAd ad) {
    }
}
