/*
 * InstallReferrerManager implements this interface by delegating it to AppContext, so the logger,
 * tracker, crash reporter, scope and install provider it uses are all the container's own.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

/** What the install-referrer lookup (InstallReferrerManager) takes from the container. */
public interface InstallReferrerDependencies {
    Logger getLogger();

    CurrentDuration getCurrentDuration();

    TimeDiffer getTimeDiffer();

    EventTracker getTracker();

    ErrorReporterImpl getCrashReporter();

    CoroutineScope getScope();

    ReferrerInstallFlow getInstallProvider();
}
