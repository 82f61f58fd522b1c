/*
 * A load event with the fixed name rew_load that also records whether it was a preload and its
 * placement string.
 */
package pellevan.saykit.core;

public final class RewardedLoadEvent extends LoadEvent {
    public final boolean isPreload;
    public final String placement;

    public RewardedLoadEvent(boolean isPreload, String placement, LiveUpdatesAdInfo liveUpdatesAdInfo) {
        super("rew_load", liveUpdatesAdInfo);
        this.isPreload = isPreload;
        this.placement = placement;
    }
}
