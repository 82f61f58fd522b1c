package pellevan.saykit.core

/** Static access to the one [AppContext], for the objects that take no constructor argument. */
object ServiceLocator {
    lateinit var appContext: AppContext

    val logSink: DefaultLogger get() = appContext.logger
    val logger: Lazy<DefaultLogger> = lazy { appContext.logger }

    // Part "analytics"
    val analytics: EventTracker get() = appContext.eventTracker
}
