/*
 * Passes SayPromo load results on to an AppLovin MAX rewarded adapter listener. On success, the
 * loaded string goes with the adapter through its static helper to get a Bundle, which is reported
 * as loaded. On error, the error goes through the same-named helper and is reported as a load
 * failure.
 */
package pellevan.saykit.core;

import android.os.Bundle;

import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapters.SayGamesMediationAdapter;

import pellevan.saypromo.SayPromoAdLoadCallback;
import pellevan.saypromo.SayPromoAdLoadError;

public final class RewardedLoadCallback implements SayPromoAdLoadCallback {
    /**
     * Both fields are fixed at construction, and the callback holds no other state.
     */
    public final MaxRewardedAdapterListener listener;
    public final SayGamesMediationAdapter adapter;

    public RewardedLoadCallback(MaxRewardedAdapterListener maxRewardedAdapterListener, SayGamesMediationAdapter pelleVanMediationAdapter) {
        this.listener = maxRewardedAdapterListener;
        this.adapter = pelleVanMediationAdapter;
    }

    @Override
    public final void onError(SayPromoAdLoadError sayPromoAdLoadError) {
        this.listener.onRewardedAdLoadFailed(SayGamesMediationAdapter.a(this.adapter, sayPromoAdLoadError));
    }

    @Override
    public final void onSuccess(String value) {
        Bundle bundle = SayGamesMediationAdapter.a(this.adapter, value);
        this.listener.onRewardedAdLoaded(bundle);
    }
}
