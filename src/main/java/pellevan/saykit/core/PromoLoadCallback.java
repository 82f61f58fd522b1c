/*
 * Relays SayPromo interstitial load results to an AppLovin MAX adapter listener.
 */
package pellevan.saykit.core;

import android.os.Bundle;

import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapters.SayGamesMediationAdapter;

import pellevan.saypromo.SayPromoAdLoadCallback;
import pellevan.saypromo.SayPromoAdLoadError;

public final class PromoLoadCallback implements SayPromoAdLoadCallback {

    public final MaxInterstitialAdapterListener listener;
    public final SayGamesMediationAdapter adapter;

    public PromoLoadCallback(
            MaxInterstitialAdapterListener listener,
            SayGamesMediationAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onError(SayPromoAdLoadError error) {
        // A SayPromo error is reported as a MAX load failure; the argument is whatever
        // SayGamesMediationAdapter.a returns for this adapter and error.
        listener.onInterstitialAdLoadFailed(SayGamesMediationAdapter.a(adapter, error));
    }

    @Override
    public void onSuccess(String placementId) {
        // On success, the placement id goes to the adapter's static helper and the resulting
        // Bundle is passed to onInterstitialAdLoaded.
        Bundle extraInfo = SayGamesMediationAdapter.a(adapter, placementId);
        listener.onInterstitialAdLoaded(extraInfo);
    }
}
