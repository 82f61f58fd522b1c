package pellevan.saykit.core

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.reflect.TypeToken
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** The events UserStateService has sent once (it never sends them again). */
class UserState(val sentEvents: MutableList<String> = mutableListOf())

class UserStateTypeToken : TypeToken<UserState>()

interface AnalyticsReporter

/** Firebase Analytics (its client is also read as `client`). */
class AnalyticsReporterImpl(context: Context) : AnalyticsReporter {
    val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    @JvmField
    val client: FirebaseAnalytics = analytics
}

typealias AnalyticsServiceImpl = AnalyticsReporterImpl

/** When consent was given (`SAYKIT_GDPR_TIMESTAMP`, seconds since the epoch), or zero. */
class ConsentDataServiceImpl {
    fun consentTime(): Duration = Prefs.getInt("SAYKIT_GDPR_TIMESTAMP").seconds
}

/** The user-state pings as Facebook app events. */
object AppEventTracker {
    fun track(name: String) = ServiceLocator.appContext.facebookEvents().logEvent(name, null)
}

/** The user-state pings as SDK events. */
object SayKitEventLogger {
    fun logEvent(name: String) = ServiceLocator.analytics.track(name)
}
