/*
 * Verifies that events logged through facebookEvents and FacebookPurchases reach the Facebook SDK.
 * It turns on the SDK's debug app-event logging and reads the "Created app event" lines that
 * Robolectric's ShadowLog captures.
 */
package pellevan.saykit.core

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FacebookEventLoggerTest {
    private val app = testAppContext()

    /**
     * Only the SDK's app-event log lines are kept, in logging order.
     */
    private fun loggedEvents(): List<String> = ShadowLog.getLogs().map { it.msg }.filter { it.startsWith("Created app event") }

    @Test
    fun eventsGoThroughTheFacebookSdkWithTheVersionTag() {
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        app.facebookEvents().logEvent("fb_mobile_activate_app", null)
        FacebookPurchases.logPurchase(1.5f, "USD")
        // Logging an event is enough to initialize the SDK through facebookInitializer.
        assertTrue(app.facebookInitializer.value.initialized.value)
        val events = loggedEvents()
        // The event list is the failure message. The first event must carry the "a2" version
        // parameter.
        assertTrue(events.toString(), events[0].contains("\"_eventName\":\"fb_mobile_activate_app\"") && events[0].contains("\"version\":\"a2\""))
        // The purchase is logged with its amount as the value to sum and its currency.
        assertTrue(events[1].contains("\"_valueToSum\":1.5") && events[1].contains("\"fb_currency\":\"USD\""))
    }
}
