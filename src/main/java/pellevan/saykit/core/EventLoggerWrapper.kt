/*
 * Sends purchase events and other valued events to the Facebook tracker. It also records
 * remote-settings commands in both the text log and the event logger. facebookTracker, logger and
 * eventLogger all come from the AppContext that AppServices is delegated to.
 */
package pellevan.saykit.core

import android.os.Bundle

internal class EventLoggerWrapper(delegate: AppContext) : AppServices by delegate, TrackerProvider {
    fun logPurchase(valueToSum: Double) {
        val params = LinkedHashMap<String, Any?>()
        params["fb_content_type"] = "product"
        params["fb_currency"] = "USD"
        val bundle = Bundle()
        // Copies the map into a Bundle by value type, and values of any other type are stored as
        // null strings. Here every value is a String, so each entry becomes a string extra.
        for ((key, value) in params) {
            when (value) {
                is Float -> bundle.putFloat(key, value)
                is Int -> bundle.putInt(key, value)
                is String -> bundle.putString(key, value)
                else -> bundle.putString(key, null)
            }
        }
        facebookTracker.logEvent("fb_mobile_purchase", valueToSum, bundle)

        // Purchases flush the logger right after logging; logEvent below does not flush.
        facebookTracker.appEventsLogger.flush()
    }

    fun logEvent(eventName: String, valueToSum: Double) {
        val params = LinkedHashMap<String, Any?>()
        params["fb_currency"] = "USD"
        val bundle = Bundle()
        for ((key, value) in params) {
            when (value) {
                is Float -> bundle.putFloat(key, value)
                is Int -> bundle.putInt(key, value)
                is String -> bundle.putString(key, value)
                else -> bundle.putString(key, null)
            }
        }
        facebookTracker.logEvent(eventName, valueToSum, bundle)
    }

    fun logCommand(command: RemoteSettings.Command) {
        val text = buildString {
            append("kind=${command.kind}")
            append(", hash=${command.hash}")
            append(", string=${command.pStr}")
            // Any comma in the float text becomes a dot, so the value always reads like 1.5.
            append(", float=${command.pFloat.toString().replace(",", ".")}")
            append(", int=${command.pInt}")
        }

        logger.log("[LiveUpdates][CommandSender] $text")

        eventLogger.track("sk_command", extra = text)
    }
}
