package pellevan.saykit.core

import android.os.Bundle

/** The container slice that EventLoggerWrapper sends the commands' events through. */
interface AppServices {
    val facebookTracker: FacebookEventLogger
    val logger: LogSink
    val eventLogger: EventTracker
}

/** Marks a class that sends events to the trackers. */
internal interface TrackerProvider

internal fun FacebookEventLogger.logEvent(eventName: String, valueToSum: Double, bundle: Bundle) =
    logEventWithValue(eventName, valueToSum, bundle)

internal val FacebookEventLogger.appEventsLogger get() = logger
