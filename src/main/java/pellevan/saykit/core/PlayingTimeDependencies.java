/*
 * Extends LocalStorage with getters for a logger, the current duration and the first-start source.
 */
package pellevan.saykit.core;

import pellevan.shared.platform.CurrentDuration;

public interface PlayingTimeDependencies extends LocalStorage {
    Logger getLogger();

    CurrentDuration getCurrentDuration();

    FirstStartSource getFirstStartSource();
}
