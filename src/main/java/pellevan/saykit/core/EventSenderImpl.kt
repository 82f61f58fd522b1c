package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import pellevan.saykit.feature.analytics.database.EventEntity
import pellevan.shared.util.throwIfCancel
import kotlin.time.Duration.Companion.seconds

/**
 * The event sender: stores each tracked event in the EVENTS table and uploads the stored ones
 * in batches, as the remote config's analytics settings say. An upload starts when an event is
 * critical, when the stored count reaches `analytics_events_trigger_count`, and every
 * `analytics_timer_interval` seconds once the session has started (which first moves the old
 * database's events in). Each batch holds up to
 * `analytics_batch_size` events, oldest first, is POSTed as one JSON array and deleted when the
 * server answers 2xx; `analytics_batch_delay` seconds pass between batches.
 */
class EventSenderImpl(@JvmField val dependencies: AppContext) {
    private val uploading = Mutex()
    private var timer: Job? = null

    private val settings: RuntimeConfig get() = dependencies.remoteRuntime
    private val eventsDao get() = dependencies.analyticsStorage.eventsDao

    suspend fun store(event: String, critical: Boolean) {
        eventsDao.insert(EventEntity(event.toByteArray(), System.currentTimeMillis()))
        if (critical || eventsDao.getEventsCount() >= settings.analytics_events_trigger_count) sendPending()
    }

    /** Starts the upload timer; later calls do nothing. */
    @Synchronized
    fun startSession() {
        if (timer != null) return
        timer = dependencies.coroutineScope.launch {
            dependencies.databaseMigrator.migrateIfNeeded()
            while (true) {
                delay(settings.analytics_timer_interval.seconds)
                sendPending()
            }
        }
    }

    /** Uploads the stored events, batch by batch, until none is left or an upload fails. */
    suspend fun sendPending(): Unit = uploading.withLock {
        while (true) {
            val batchSize = settings.analytics_batch_size
            val batch = eventsDao.getEvents(batchSize)
            if (batch.isEmpty() || !upload(batch)) return
            eventsDao.delete(batch.map { it.id })
            if (batch.size < batchSize) return
            delay(settings.analytics_batch_delay.toDouble().seconds)
        }
    }

    private suspend fun upload(batch: List<EventEntity>): Boolean = withContext(dependencies.dispatchers().io) {
        val body = batch.joinToString(",", "[", "]") { String(it.body) }
        val request = Request.Builder()
            .url("$EVENTS_URL/${dependencies.appConfig().appKey}")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        try {
            dependencies.httpClient.newBuilder().build().newCall(request).execute().use { it.isSuccessful }
        } catch (e: Throwable) {
            e.throwIfCancel()
            dependencies.getLogger().log("[EventSender][upload] ${batch.size} events not sent", e)
            false
        }
    }

    companion object {
        /** The events upload path (chosen: the code names none), on the SDK's config host. */
        const val EVENTS_URL = "https://app.pellevan.io/events"
    }
}

/** Stores one built event through the sender; the event's JSON is its [event] text. */
class SendEventTask(
    private val sender: EventSenderImpl,
    private val event: String,
    private val critical: Boolean,
    @Suppress("UNUSED_PARAMETER") unused: Nothing?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            sender.store(event, critical)
        } catch (e: Throwable) {
            e.throwIfCancel()
            sender.dependencies.getLogger().log("[EventSender][store] event not stored", e)
        }
    }
}

/** The sender as the initializer reaches it statically. */
object EventReporter {
    private val sender get() = ServiceLocator.appContext.eventUploader

    fun startSession() = sender.startSession()

    suspend fun sendPending() = sender.sendPending()
}
