/*
 * Keeps user counters (level attempts, sessions, seconds spent on ads, completed level) in Prefs
 * and sends a named event when a counter reaches a name listed in the remote ping_events setting.
 * init reads the enable flag, the stored counters and the set of events already sent, then parses
 * ping_events into allowed names and threshold lists. Each tracking call updates and stores its
 * counter and then passes candidate names to logEvent. logEvent drops names that are not listed,
 * and sendEvent passes a name to three analytics sinks.
 */
package pellevan.saykit.core

import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@OptIn(kotlin.time.ExperimentalTime::class)
object UserStateService {
    // Feature flag
    private var isEnabled: Boolean = false

    // Storage for user state
    private var completedLevel: Int = 0
    private var attemptCount: Int = 0
    private var sessionCount: Int = 0
    private var adSpentSeconds: Int = 0
    /**
     * sentEvents records names already sent once and is stored as JSON under sentEventsKey.
     */
    private var userState: UserState = UserState()

    // Parsed remote events
    private var remoteEvents: MutableList<String> = mutableListOf()
    private val levelCompletedEvery = arrayListOf<Int>()
    private val sessionDayThresholds = arrayListOf<Int>()
    private val adTimeThresholds = arrayListOf<Int>()
    private val levelAttemptEvery = arrayListOf<Int>()

    // Preference keys
    private const val attemptCountKey = "SAYKIT_US_ATTEMPT_COUNT"
    private const val adSpentSecondsKey = "SAYKIT_US_AD_SPENT_SECONDS"
    private const val sessionStartCountKey = "SAYKIT_US_START_SESSION_COUNT"
    private const val tutorialFinishKey = "SAYKIT_US_G_TUTORIAL_FINISH"
    private const val sentEventsKey = "SAYKIT_US_SENT_EVENTS"
    private const val minLevelCountKey = "SAYKIT_US_MIN_LEVEL_COUNT"

    /**
     * Runs on first access to the object; init is also public and can be called again.
     */
    init {
        init()
    }

    // Reads the stored counters and the already sent events
    fun init() {
        // Any value other than 1 enables tracking; when tracking is disabled, every tracking
        // method returns at once.
        isEnabled = SettingsProvider.get().runtime.disable_settings_ping_events != 1
        if (!isEnabled) return

        // Load stored values
        attemptCount = Prefs.getInt(attemptCountKey)
        adSpentSeconds = Prefs.getInt(adSpentSecondsKey)
        sessionCount = Prefs.getInt(sessionStartCountKey)
        completedLevel = Prefs.getInt(minLevelCountKey)
        val sentEventsJson = synchronized(Prefs) {
            Prefs.cache[sentEventsKey] as String? ?: ""
        }
        // A parse failure or null result falls back to an empty UserState, so a corrupt store
        // makes every event count as not yet sent.
        userState = try {
            JsonUtils.fromJson<UserState?>(sentEventsJson, UserStateTypeToken().type) ?: UserState()
        } catch (e: Throwable) {
            UserState()
        }

        // Parse remoteEvents from main settings
        parseRemoteEvents()
        Logger.log("UserStateService: SentEvents: $sentEventsJson")
    }

    private fun parseRemoteEvents() {
        // Spaces are removed before splitting on commas, e.g. "level_completed_every_5,
        // session_day_3" gives those two names, and each name is then split on underscores.
        val source = SettingsProvider.get().settings.ping_events.orEmpty().replace(" ", "")
        remoteEvents = source.split(',').toMutableList()
        Logger.log("UserStateService: remoteEvents:$source")

        val remoteEventSize = remoteEvents.size
        for (i in 0 until remoteEventSize) {
            val parts = remoteEvents[i].split('_')
            // Names with fewer than three parts still count as allowed names but feed no threshold
            // list.
            if (parts.size < 3) continue

            if (parts[0] == "level" && parts[1] == "completed" && parts[2] == "every") {
                // Every-N rules take N from the fourth part, e.g. level_completed_every_5 adds 5.
                parts.getOrNull(3)?.let { levelCompletedEvery.add(it.toInt()) }
            }
            if (parts[0] == "level" && parts[1] == "attempt" && parts[2] == "every") {
                parts.getOrNull(3)?.let { levelAttemptEvery.add(it.toInt()) }
            }
            // session_day_N and ad_time_N take N from the third part.
            if (parts[0] == "session" && parts[1] == "day") {
                sessionDayThresholds.add(parts[2].toInt())
            }
            if (parts[0] == "ad" && parts[1] == "time") {
                adTimeThresholds.add(parts[2].toInt())
            }
        }
    }

    // Tracking ad spent time, add `seconds` to amount of time spent on ads.
    fun addAdSpent(seconds: Int) {
        if (!isEnabled) return

        // Each call adds between 0 and 40 seconds: a negative value counts as 0 and 90 counts as
        // 40.
        val validSeconds = seconds.coerceIn(0, 40)

        // Skip when the counter would come close to overflowing
        if (adSpentSeconds > Int.MAX_VALUE - validSeconds - 5)
            return

        adSpentSeconds += validSeconds
        Prefs.putInt(adSpentSecondsKey, adSpentSeconds)

        // Log ad time events if hit thresholds
        for (i in adTimeThresholds.indices) {
            // Thresholds are in minutes: ad_time_3 qualifies once adSpentSeconds reaches 180.
            // Thresholds already passed are checked again on every call, but logEvent sends each
            // of them only once.
            if (adSpentSeconds >= adTimeThresholds[i] * 60) {
                logEvent("ad_time_${adTimeThresholds[i]}", false)
            }
        }
    }

    fun sendEvent(name: String) {
        Logger.log("UserStateService: SendEvent: $name")
        val bundle = Bundle()
        bundle.putString("extra", "")
        (ServiceLocator.analyticsService.value as AnalyticsServiceImpl).analytics.logEvent(name, bundle)
        AppEventTracker.track(name)
        SayKitEventLogger.logEvent(name)
    }

    /**
     * With unique true, the event is sent each time it qualifies and is not recorded. With false,
     * it is sent only the first time, and the updated sent set is stored.
     */
    private fun logEvent(name: String, unique: Boolean) {
        if (!remoteEvents.contains(name)) return
        if (unique) {
            return sendEvent(name)
        }
        if (!userState.sentEvents.contains(name)) {
            userState.sentEvents.add(name)
            sendEvent(name)

            val json = JsonUtils.toJson(userState, UserStateTypeToken().type)
            Prefs.putString(sentEventsKey, json)
            Logger.log("UserStateService: Events JSON: $json")
        }
    }

    fun onSessionStarted() {
        if (!isEnabled) return
        if (sessionCount > Int.MAX_VALUE - 5)
            return

        sessionCount += 1
        Prefs.putInt(sessionStartCountKey, sessionCount)

        // Sends session_started_N for the Nth session, but only if that exact name is listed.
        logEvent("session_started_$sessionCount", false)

        // Handle session days via consentTimer
        val consentTimer = (ServiceLocator.consentDataService.value as ConsentDataServiceImpl).consentTime()
        // A zero consent time skips the day checks. Otherwise session_day_N qualifies once N days
        // have passed since consent, e.g. 3 days and 1 hour satisfy session_day_3.
        if (consentTimer != Duration.ZERO) {
            for (sessionDays in sessionDayThresholds) {
                val diff = ServiceLocator.currentDuration.value.value - consentTimer
                if (diff >= sessionDays.toDuration(DurationUnit.DAYS)) {
                    logEvent("session_day_$sessionDays", false)
                }
            }
        }
    }

    fun onLevelAttempt() {
        if (!isEnabled) return
        if (attemptCount > Int.MAX_VALUE - 5)
            return

        attemptCount += 1
        Prefs.putInt(attemptCountKey, attemptCount)

        logEvent("level_attempt_$attemptCount", false)

        // Handle level_attempt_every_x
        for (i in levelAttemptEvery.indices) {
            // Passed as unique, so with level_attempt_every_5 the event is sent at attempts 5, 10,
            // 15 and so on.
            if (attemptCount % levelAttemptEvery[i] == 0) {
                logEvent("level_attempt_every_${levelAttemptEvery[i]}", true)
            }
        }
    }

    fun onLevelCompleted(level: Int) {
        if (!isEnabled) return

        // Log every level from the stored one up to this one
        var k = completedLevel
        while (k <= level && completedLevel <= level) {
            logEvent("level_completed_$k", false)
            if (k == level) {
                break
            }
            k += 1
        }
        completedLevel = level
        Prefs.putInt(minLevelCountKey, completedLevel)

        for (i in levelCompletedEvery.indices) {
            // Only the new completedLevel is checked, so levels passed in the range above trigger
            // no every-N event; e.g. with every_4, going from 3 to 5 skips 4.
            if (completedLevel % levelCompletedEvery[i] == 0) {
                logEvent("level_completed_every_${levelCompletedEvery[i]}", true)
            }
        }
    }
}
