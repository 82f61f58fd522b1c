/*
 * A load event named "imp_bnr" that carries a list of entries and the ad type along with the ad
 * info.
 */
package pellevan.saykit.core;

import java.util.List;

public final class BannerImpressionEvent extends LoadEvent {

    public final List entries;

    public final AdType adType;

    public BannerImpressionEvent(List list, AdType adType, LiveUpdatesAdInfo liveUpdatesAdInfo) {
        super("imp_bnr", liveUpdatesAdInfo);
        // The caller's list is kept by reference.
        this.entries = list;
        this.adType = adType;
    }
}
