/*
 * Lists the services shared by higher-level features, such as tournaments, billing, UI host,
 * remote data, web view, rewards and sessions, along with logging, prefs, preferences and a
 * coroutine scope.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

public interface ServiceContainer {
    public abstract Tournaments getTournaments();
    public abstract Billing getBilling();
    public abstract UiHost getUiHost();
    public abstract RemoteData getRemoteData();
    public abstract WebView getWebView();
    public abstract Rewards getRewards();
    public abstract Sessions getSessions();
    public abstract Logger getLogger();
    public abstract PrefsStore getPrefs();
    public abstract CoroutineScope getScope();
    public abstract Preferences getPreferences();
}
