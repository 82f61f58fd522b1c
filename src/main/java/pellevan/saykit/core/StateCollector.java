/*
 * Collects post-bid state updates for an AdRewardedLoader: each one is pushed into the bidding
 * store's config, and then the loader reloads its best ad.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class StateCollector implements FlowCollector<PostBidState> {

    public final AdRewardedLoader owner;

    public StateCollector(AdRewardedLoader owner) {
        this.owner = owner;
    }

    @Override
    public Object emit(PostBidState config, Continuation<? super Unit> continuation) {
        // Assumes the bidding store is a PostBiddingLoaderBase; any other implementation fails
        // this cast.
        PostBiddingLoaderBase adController = (PostBiddingLoaderBase) owner.getDeps().getBiddingStore();
        adController.updateConfig(config);
        owner.reloadBestAd();
        return Unit.INSTANCE;
    }
}
