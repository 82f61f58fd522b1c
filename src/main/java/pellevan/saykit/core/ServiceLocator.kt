package pellevan.saykit.core

/** Static access to the one [AppContext], for the objects that take no constructor argument. */
object ServiceLocator {
    lateinit var appContext: AppContext

    val logSink: DefaultLogger get() = appContext.logger
    val logger: Lazy<DefaultLogger> = lazy { appContext.logger }

    // Part "analytics"
    val analytics: EventTracker get() = appContext.eventTracker

    // Notifications and UI (notif_ui)
    val eventLogger: EventTracker get() = appContext.eventTracker
    val scope get() = appContext.scope
    val context get() = appContext.context
    val activityFetcher: ActivityTrackerImpl get() = appContext.activityTracker()
    val crashReporter: ErrorReporterImpl get() = appContext.crashReporter
    val notificationTokenProvider: NotificationTokenProvider get() = appContext.notificationTokenProvider
}
