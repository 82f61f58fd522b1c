package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class StateCollector implements FlowCollector<BiddingConfig> {

    public final AdRewardedLoader owner;

    public StateCollector(AdRewardedLoader owner) {
        this.owner = owner;
    }

    @Override
    public Object emit(BiddingConfig config, Continuation<? super Unit> continuation) {
        AdController adController = (AdController) owner.deps.getBiddingStore();
        adController.updateConfig(config);
        owner.reloadBestAd();
        return Unit.INSTANCE;
    }
}
