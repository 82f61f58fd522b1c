/*
 * Keeps a log of ad impressions for the first week after first start and stores it as JSON in
 * impressions.json. Call loadData first: it restores the log or stamps the first-start time.
 * recordImpression then appends each event, saves the log and derives milestone event names from
 * the whole log. Names listed in the remote ping_events setting are reported once to Firebase,
 * Facebook and EventReporter, then kept in analyzedEvents so they are not sent again. Failures are
 * logged and swallowed.
 */
package pellevan.saykit.core

import android.os.Bundle
import java.io.File
import kotlin.math.truncate

object ImpressionLogManager {
  /**
   * Shared mutable state that every method reads or writes; loadData replaces it wholesale.
   */
  internal var impressionData = ImpressionLogData()
  private val impressionsFile
    get() = File(ServiceLocator.fileLocator.value.directory.value, "impressions.json")

  /**
   * Positive earnings are stored as the event's cpm and reported as revenue before the week check,
   * so they are reported even when the event itself is not logged.
   */
  suspend fun recordImpression(event: ImpressionEvent, earnings: Float) {
    try {
      if (earnings > 0f) {
        event.cpm = earnings
        FacebookAppEvents.trackRevenue(earnings)
        val eventValues = Bundle().apply {
          putString("extra", "ads_earnings")
          putFloat("ads_earnings", earnings)
        }
        FacebookAppEvents.trackEvent("Donate", earnings, eventValues)
      }

      // Whole days since first start, computed from second counts: 6.9 days truncates to 6 and the
      // event is kept, while 7.0 is dropped.
      val difference = (ServiceLocator.currentDuration.value.value.inWholeSeconds.toInt() -
        impressionData.firstStartTimestamp).toFloat() / 3600 / 24
      val startDay = truncate(difference).toInt()
      // Impressions are only tracked during the first week after the first start
      if (startDay >= 7) {
        return
      }
      impressionData.data.add(event)
      saveData(impressionData)
      logPingEvents()
    } catch (e: Throwable) {
      SayKitLog.log(e.message ?: "")
    }
  }

  /**
   * Every name shares one day index, the ceiling of days from first start to the newest
   * impression: 1.2 days gives 2, and exactly 1 day gives 1.
   */
  private fun buildEventNames() : ArrayList<String> {
    val eventNames = ArrayList<String>()

    var impressions = 0
    var firstTime = 0
    var lastTime = 0
    var earnings = 0f
    for (log in impressionData.data) {
      // Type r counts as two impressions and any other type as one.
      if (log.type == "r") {
        impressions += 2
      } else {
        impressions += 1
      }

      earnings += log.cpm

      if (lastTime < log.timestamp) {
        lastTime = log.timestamp
      }

      // Zero means unset, so the first timestamp seen always seeds the minimum.
      if (firstTime > log.timestamp || firstTime == 0) {
        firstTime = log.timestamp
      }
    }

    // A missing start time is backfilled to one second before the oldest impression, which keeps
    // the day difference positive.
    if (impressionData.firstStartTimestamp == 0) {
      impressionData.firstStartTimestamp = firstTime - 1
    }

    val difference = (lastTime - impressionData.firstStartTimestamp).toFloat() / 3600 / 24
    var startDay = truncate(difference).toInt()
    if (difference - startDay > 0) {
      startDay += 1
    }

    for (i in 1..impressions) {
      val eventName = "imp_d" + startDay + "_" + i

      eventNames.add(eventName)
    }

    // Earnings are counted in truncated hundredths: 0.037 yields ltv names 1 to 3, and anything
    // below 0.01 yields none.
    val earningsInt = truncate(earnings * 100).toInt()
    for (i in 1..earningsInt) {
      val eventName = "ltv_d" + startDay + "_" + i

      eventNames.add(eventName)
    }

    return eventNames
  }

  private suspend fun logPingEvents() {
    try {
      val currentConfig = ServiceLocator.configProvider.value.config.ads_settings

      val pingEvents = currentConfig.ping_events
      if (pingEvents.isNotEmpty()) {

        // Matching is exact against the comma-split entries, so spaces around commas prevent a
        // match.
        val splitEvents = pingEvents.split(',')
        val eventNames = buildEventNames()
        for (eventName in eventNames) {

          if (splitEvents.contains(eventName) && !impressionData.analyzedEvents.contains(eventName)) {
            val eventValues = Bundle().apply {
              putString("extra", "")
            }
            ServiceLocator.firebaseAnalytics.value.analytics.logEvent(eventName, eventValues)
            FacebookAppEvents.trackEvent(eventName)
            EventReporter.report(eventName)

            impressionData.analyzedEvents.add(eventName)
          }
        }

        saveData(impressionData)
      } else {
        SayKitLog.log("ImpressionLogManager. Server events not found")
      }
    } catch (e: Throwable) {
      SayKitLog.log(e.message ?: "")
    }
  }

  private suspend fun saveData(data: ImpressionLogData) {
    ServiceLocator.storageInitializer.value.prepare()

    // If serialization fails, the error is reported and nothing is written, which leaves the
    // previous file in place.
    val dataString = try {
      ServiceLocator.jsonProvider.value.gson.toJson(data, ImpressionLogDataTypeToken().type)
    } catch (e: Throwable) {
      ServiceLocator.errorLogger.value.log("[ImpressionLogManager][serializeData]", e)
      ServiceLocator.analyticsEvents.value.track(
        "sk_exception",
        exceptionTag = "[ImpressionLogManager][serializeData]",
        exceptionMsg = e.message
      )
      ServiceLocator.crashlytics.value.instance.recordException(e)
      null
    } ?: return

    try {
      impressionsFile.parentFile?.mkdirs()
      impressionsFile.writeText(dataString, Charsets.UTF_8)
    } catch (e: Throwable) {
      ServiceLocator.errorLogger.value.log("[ImpressionLogManager][writeFile]", e)
      ServiceLocator.analyticsEvents.value.track(
        "sk_exception",
        exceptionTag = "[ImpressionLogManager][writeFile]",
        exceptionMsg = e.message
      )
      ServiceLocator.crashlytics.value.instance.recordException(e)
    }
  }

  suspend fun loadData() {
    impressionData = readDataFile()
  }

  /**
   * Falls back to the current in-memory log when the file is missing, unreadable or unparsable,
   * first stamping a fresh start time and saving it. A missing file takes that time from
   * currentDuration, while the other failures use the preferences store's elapsed timestamp.
   */
  private suspend fun readDataFile(): ImpressionLogData {
    ServiceLocator.storageInitializer.value.prepare()

    val file = impressionsFile
    if (!file.exists()) {
      impressionData.firstStartTimestamp = ServiceLocator.currentDuration.value.value.inWholeSeconds.toInt()
      saveData(impressionData)

      return impressionData
    }

    val dataString = try {
      if (file.exists()) file.readText(Charsets.UTF_8) else null
    } catch (e: Throwable) {
      ServiceLocator.errorLogger.value.log("[ImpressionLogManager][readFile]", e)
      ServiceLocator.analyticsEvents.value.track(
        "sk_exception",
        exceptionTag = "[ImpressionLogManager][readFile]",
        exceptionMsg = e.message
      )
      ServiceLocator.crashlytics.value.instance.recordException(e)
      null
    }
    if (dataString == null) {
      impressionData.firstStartTimestamp =
        ServiceLocator.preferencesStore.value.elapsedTimestamp().inWholeSeconds.toInt()
      saveData(impressionData)

      return impressionData
    }

    return try {
      ServiceLocator.jsonProvider.value.gson.fromJson<ImpressionLogData>(dataString, ImpressionDataTypeToken().type)
    } catch (e: Throwable) {
      ServiceLocator.errorLogger.value.log("[ImpressionLogManager][deserializeData]", e)
      ServiceLocator.analyticsEvents.value.track(
        "sk_exception",
        exceptionTag = "[ImpressionLogManager][deserializeData]",
        exceptionMsg = e.message
      )
      ServiceLocator.crashlytics.value.instance.recordException(e)
      null
    } ?: run {
      impressionData.firstStartTimestamp =
        ServiceLocator.preferencesStore.value.elapsedTimestamp().inWholeSeconds.toInt()
      saveData(impressionData)

      impressionData
    }
  }
}
