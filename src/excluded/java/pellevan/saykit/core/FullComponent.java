/*
 * Groups the services needed by the full feature set, including store, ad, session, timer, flag,
 * bidding and rewards access. Go by the return types: getPurchaseState returns GoogleBillingApi,
 * and getPlatformInfo returns JsonProvider.
 */
package pellevan.saykit.core;

import pellevan.shared.platform.CurrentDuration;

public interface FullComponent {
    public abstract GoogleBillingApi getPurchaseState();
    public abstract Store getStore();
    public abstract AdState getAdState();
    public abstract EventSender getEventSender();
    public abstract Preferences getPreferences();
    public abstract ErrorReporter getErrorReporter();
    public abstract CurrentDuration getCurrentDuration();
    public abstract Session getSession();
    public abstract TimerSource getTimerSource();
    public abstract Flags getFlags();
    public abstract AdManager getAdManager();
    public abstract JsonProvider getPlatformInfo();
    public abstract Bidding getBidding();
    public abstract RewardsManager getRewardsManager();
}
