/*
 * Turns AppLovin MAX ad callbacks into ad events and hands them to a producer scope through
 * trySend. It shares state with its InterstitialLiteAdLoader: onAdLoaded stores the loaded ad info
 * on the loader, and onAdHidden clears it. onAdLoadFailed reads that same field to tell a reload
 * failure from a first-load failure; only a first-load failure is tracked as an external ad error.
 */
package pellevan.saykit.core;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import pellevan.saykit.core.jvm.Duration;

import pellevan.saykit.core.jvm.ChannelResult;
import pellevan.saykit.core.jvm.ProducerScope;

public final class AdEventForwarder implements MaxAdListener {
    public final InterstitialLiteAdLoader loader;
    public final ProducerScope producerScope;

    public AdEventForwarder(InterstitialLiteAdLoader interstitialLiteAdLoader, ProducerScope producerScope) {
        this.loader = interstitialLiteAdLoader;
        this.producerScope = producerScope;
    }

    @Override
    public final void onAdClicked(MaxAd ad) {
        AdData adData = new AdData(ad);
        AdClickedEvent event = new AdClickedEvent(adData);
        producerScope.trySend_JP2dKIU(event);
    }

    @Override
    public final void onAdDisplayFailed(MaxAd ad, MaxError e) {
        MaxAdError error = new MaxAdError(e);
        AdInfo adInfo = loader.getOrCreateAdInfo(new AdData(ad), "onAdDisplayFailed");
        AdDisplayFailedEvent event = new AdDisplayFailedEvent(error, adInfo);
        loader.clearOutdatedAdIfAny();
        producerScope.trySend_JP2dKIU(event);
    }

    @Override
    public final void onAdDisplayed(MaxAd ad) {
        AdInfo adInfo = loader.getOrCreateAdInfo(new AdData(ad), "onAdDisplayed");
        AdDisplayedEvent event = new AdDisplayedEvent(adInfo, loader.getAdCallback());
        producerScope.trySend_JP2dKIU(event);
    }

    @Override
    public final void onAdHidden(MaxAd ad) {
        AdInfo adInfo = loader.getOrCreateAdInfo(new AdData(ad), "onAdHidden");
        AdHiddenEvent event = new AdHiddenEvent(adInfo);
        producerScope.trySend_JP2dKIU(event);
        // The loaded ad is cleared after the hidden event is sent. A later load failure is then
        // treated as a first-load failure, not a reload failure.
        loader.loadedAd = null;
    }

    @Override
    public final void onAdLoadFailed(String s, MaxError e) {
        MaxAdError error = new MaxAdError(e);
        AdInfo loadedAd = loader.loadedAd;
        // When an ad is already loaded, the failure goes to the loader as a reload failure. The
        // tracking and the load-failed event below are then skipped.
        if (loadedAd != null) {
            loader.onAdReloadFailed(producerScope, error, loadedAd);
            return;
        }
        long diff = loader.host.getTimeDiffer().getDiff_wmV0flA(loader.getStartTime());
        EventLogger tracker = loader.host.getTracker();
        // The elapsed time since the loader's start is tracked in whole seconds, truncated, so 2.7
        // seconds becomes 2.
        int seconds = (int) Duration.getInWholeSeconds_impl(diff);
        // Format is 0 for interstitial ads and 1 for any other ad type. The platform value is 0, 1
        // or 2, depending on the type of LiteAdUnit.INSTANCE.
        int format = loader.getAdType() == AdType.Interstitial ? 0 : 1;
        AdKeyedUnit platform = LiteAdUnit.INSTANCE;
        EventLogger.trackEvent(tracker, "sk_external_ad_error", null, null, null, seconds, format,
                platform instanceof BiddingParams ? 0 : platform instanceof DefaultAdUnit ? 1 : 2,
                AdJson.errorToString(e), null, 3358);
        ChannelResult.box_impl(producerScope.trySend_JP2dKIU(new AdLoadFailedEvent(error)));
    }

    @Override
    public final void onAdLoaded(MaxAd ad) {
        AdData adData = new AdData(ad);
        loader.setEndTime(loader.host.getCurrentDuration().getValue_UwyO8pc());
        // The ad info is stored on the loader before the event is built, so the event normally
        // reuses that same object. A new one is created only if the field reads null.
        loader.loadedAd = loader.createAdInfo(adData);
        InterstitialLiteAdLoader current;
        AdInfo loadedAd;
        AdLoaded event = new AdLoaded((loadedAd = (current = this.loader).loadedAd) == null ? current.createAdInfo(adData) : loadedAd);
        producerScope.trySend_JP2dKIU(event);
    }
}
