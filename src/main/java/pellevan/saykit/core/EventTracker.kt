/*
 * Turns one named event into a flat JSON record of device, session, player and currency fields
 * drawn from appContext.eventContext, stamps it with a shared sequence number, and hands it to
 * SendEventTask on the uploader's scope. Events flagged private or matching CriticalEvents by name
 * or prefix are sent as critical. FacebookAppEvents forwards revenue and app events to the
 * Facebook logging helpers.
 */
package pellevan.saykit.core

import android.os.Bundle
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import pellevan.shared.util.getOrEmpty

/**
 * Builds each event as a JSON string and sends it on the sender's coroutine scope, so sendEvent
 * returns before delivery.
 */
class EventTracker(
    appContext: AppContext,
) : EventSender {
    val appContext: AppContext = appContext

    /**
     * A null session, appSession or time falls back to the current holders, so callers pass them
     * only to override; every field is read at call time.
     */
    fun track(
        name: String,
        privacy: Boolean,
        session: String?,
        appSession: String?,
        time: String?,
        param1: Long,
        param2: Long,
        param3: Long,
        param4: Long,
        extra: String?,
        extra2: String?,
        tag: String?,
    ) {
        val eventContext = appContext.eventContext
        val event = JsonObject().also { event ->
            event.addProperty("device_id", eventContext.dependencies.deviceIdProvider.deviceId)
            event.addProperty("device_name", eventContext.dependencies.deviceInfo.deviceName)
            event.addProperty("device_os", eventContext.dependencies.deviceInfo.deviceOs)
            event.addProperty("idfa", eventContext.dependencies.advertisingIdProvider.idfa)
            event.addProperty("saykit", eventContext.dependencies.saykitVersion.saykitVersion)
            // The cast fails with ClassCastException for any other provider type, and locking on
            // the provider keeps concurrent calls from getting the same number.
            val sequenceProvider = eventContext.dependencies.sequenceProvider as SequenceProviderImpl
            event.addProperty(
                "sequence",
                if (name == "sk_app_exit") {
                    9
                } else {
                    // Example: current 7 gives 8, and current 8 skips to 10, so only sk_app_exit
                    // carries 9; sk_app_exit also leaves the counter unchanged.
                    synchronized(sequenceProvider) {
                        val current = sequenceProvider.sequence
                        // 9 is reserved for sk_app_exit
                        val next = if (current == 8) 10 else current + 1
                        sequenceProvider.sequence = next
                        next
                    }
                },
            )
            event.addProperty("session", session ?: eventContext.dependencies.sessionIdHolder.sessionId())
            event.addProperty(
                "app_session",
                appSession ?: eventContext.dependencies.appSessionProvider.appSessionId,
            )
            event.addProperty("time", time ?: eventContext.dependencies.currentDateTime.value)
            event.addProperty("version", eventContext.sdkVersion())
            eventContext.dependencies.edidProvider.edid?.let { event.addProperty("edid", it) }
            event.addProperty("event", name)
            // Negative counters are clamped, so -5 is sent as 0.
            event.addProperty("param1", param1.coerceAtLeast(0L))
            event.addProperty("param2", param2.coerceAtLeast(0L))
            event.addProperty("param3", param3.coerceAtLeast(0L))
            event.addProperty("param4", param4.coerceAtLeast(0L))
            event.addProperty("extra", extra.getOrEmpty())
            event.addProperty("extra2", extra2.getOrEmpty())
            event.addProperty("tag", tag.getOrEmpty())
            // When the current hard or soft currency value is null, the default value is sent
            // instead.
            eventContext.dependencies.playerState.let { state ->
                event.addProperty("hcurrency", state.hardCurrency.value ?: state.defaultHardCurrency.value)
            }
            eventContext.dependencies.playerState.let { state ->
                event.addProperty("scurrency", state.softCurrency.value ?: state.defaultSoftCurrency.value)
            }
            event.addProperty("level", eventContext.dependencies.playerState.level)
            // Playtime is truncated to whole seconds, so 90.9 s becomes 90.
            event.addProperty(
                "ptime",
                eventContext.dependencies.playtimeProvider.playtime().inWholeSeconds.toInt(),
            )
            // player_id, context and edid are left out of the JSON entirely when null rather than
            // sent as null.
            eventContext.dependencies.playerIdProvider.playerId?.let {
                event.addProperty("player_id", it)
            }
            eventContext.dependencies.gameContextProvider.gameContext?.let {
                event.addProperty("context", it)
            }
        }.toString()

        // An event is critical when privacy is set, when its name is listed exactly, or when it
        // starts with any listed prefix; the flag is passed to SendEventTask.
        val isCriticalEvent = privacy ||
            name in CriticalEvents.names ||
            CriticalEvents.prefixes.any { eventPrefix ->
                name.startsWith(eventPrefix)
            }
        val sender = appContext.eventUploader
        sender.dependencies.coroutineScope.launch(block = SendEventTask(sender, event, isCriticalEvent, null))
    }
}

/** Ad revenue and app events as Facebook takes them (the impression log calls these statically). */
object FacebookAppEvents {
    fun trackRevenue(value: Float) = FacebookPurchases.logAdRevenue(value)

    fun trackEvent(name: String, value: Float? = null, params: Bundle? = null) {
        val facebook = ServiceLocator.appContext.facebookEvents()
        // Without a value the event is logged plainly; otherwise the Float is widened to Double
        // for logEventWithValue.
        if (value == null) facebook.logEvent(name, params) else facebook.logEventWithValue(name, value.toDouble(), params)
    }
}
