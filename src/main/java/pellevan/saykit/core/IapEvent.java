/*
 * A load event named "iap" that carries the ad type along with the ad info.
 */
package pellevan.saykit.core;

public final class IapEvent extends LoadEvent {

    public final AdType adType;

    public IapEvent(AdType adType, LiveUpdatesAdInfo liveUpdatesAdInfo) {
        super("iap", liveUpdatesAdInfo);
        this.adType = adType;
    }
}
