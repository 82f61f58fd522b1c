package pellevan.saykit.core

/** The impression log as `impressions.json` keeps it: the first start, the impressions, the pings sent. */
class ImpressionLogData {
    /** Whole seconds since the epoch. */
    var firstStartTimestamp: Int = 0
    val data: MutableList<ImpressionEvent> = mutableListOf()
    val analyzedEvents: MutableList<String> = mutableListOf()
}

/** One shown ad: its [type] ("r" for rewarded), when (whole seconds since the epoch) and what it earned. */
data class ImpressionEvent(val type: String, val timestamp: Int, var cpm: Float)

/** Disk access needs nothing to be ready first here. */
class StorageInitializer {
    suspend fun prepare() {}
}

/** A ping of the impression log as an SDK event. */
fun EventReporter.report(name: String) = ServiceLocator.analytics.track(name)
