package pellevan.saykit.feature.analytics.database

/** The EVENTS table; written by hand as `pellevan.saykit.core.EventsDaoImpl`. */
interface EventsDao {
    suspend fun getEventsCount(): Int

    /** Deletes all but the [count] newest events; returns how many went. */
    suspend fun deleteEventsExceptNewest(count: Int): Int

    /** Inserts with IGNORE on conflict. */
    suspend fun insert(events: List<EventEntity>)

    /** Inserts with ABORT on conflict. */
    suspend fun insert(event: EventEntity)

    /** The [limit] oldest events, oldest first. */
    suspend fun getEvents(limit: Int): List<EventEntity>

    suspend fun delete(ids: List<Long>)
}
