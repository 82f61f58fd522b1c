/*
 * Groups the shared services used by the core layer: auth, options, timers, logging, events,
 * prefs, a coroutine scope and time helpers. Several getters return types whose names differ from
 * the getter. For example, getRetry returns AdLoader4, getCache returns AdLoader2, and getConfig
 * returns AdRepository.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface CoreComponent {
    public abstract Auth getAuth();
    public abstract Options getOptions();
    public abstract AdLoader4 getRetry();
    public abstract Timers getTimers();
    public abstract Logger getLogger();
    public abstract EventSender getEventSender();
    public abstract PrefsStore getPrefs();
    public abstract CoroutineScope getScope();
    public abstract ActivityFetcher getSchedule();
    public abstract CurrentDuration getCurrentDuration();
    public abstract TimeDiffer getTimeDiffer();
    public abstract AdLoader2 getCache();
    public abstract AdRepository getConfig();
    public abstract AdComponents getHeaders();
}
