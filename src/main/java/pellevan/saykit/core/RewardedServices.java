/*
 * Gives rewarded-ad code access to an event logger and the rewarded ad loader.
 */
package pellevan.saykit.core;

public interface RewardedServices {
    EventLogger getEventLogger();

    AdRewardedLoader getRewardedAds();
}
