package pellevan.saykit.feature.analytics.database

/** One stored event of the EVENTS table: its JSON [body] and when it was stored. */
class EventEntity(val body: ByteArray, val created: Long, val id: Long = 0)
