/*
 * Supplies a component with its crash reporter, event log, id generator and current-duration
 * source.
 */
package pellevan.saykit.core;

import pellevan.shared.common.IdGenerator;
import pellevan.shared.platform.CurrentDuration;

public interface ClockContext {

    CrashReporter getSession();

    EventLog getEventLog();

    IdGenerator getIdGenerator();

    CurrentDuration getCurrentDuration();
}
