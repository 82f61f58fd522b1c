/*
 * LoadEvent with the fixed name "imp_rew" that also carries a placement string.
 */
package pellevan.saykit.core;

public final class ImpressionRewardEvent extends LoadEvent {
    public final String placement;

    public ImpressionRewardEvent(
            String placement,
            LiveUpdatesAdInfo adInfo) {
        super("imp_rew", adInfo);
        this.placement = placement;
    }
}
