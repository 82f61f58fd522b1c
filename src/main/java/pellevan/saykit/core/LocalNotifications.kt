package pellevan.saykit.core

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import pellevan.saykit.feature.notification.model.Notification
import pellevan.saykit.feature.notification.receiver.NotificationAlarmReceiver
import pellevan.shared.platform.CurrentDuration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * The local notifications ("NotificationCenter"): adds and removes them, and syncs (shows the due
 * ones, then sets the alarm for the next) under one lock.
 */
class LocalNotificationsImpl(val services: AppContext) {
    val mutex = Mutex()

    /** Whether local notifications are on (the remote config may turn them off); null until known. */
    val enabled = MutableStateFlow<Boolean?>(null)

    suspend fun schedule(isEnabled: Boolean) {
        enabled.value = isEnabled
        if (isEnabled) sync("Schedule") else services.notificationController().updateInBackground()
    }

    suspend fun sync(reason: String) = mutex.withLock { NotificationSyncJob(this, reason).run() }

    /** A sync for [reason] (BackgroundRunner: the app went to the background) while notifications are on. */
    suspend fun track(reason: String) {
        if (enabled.value == true) sync(reason)
    }

    suspend fun add(notification: Notification) = mutex.withLock {
        val now = services.currentDuration.value.inWholeMilliseconds
        services.notificationStorage.add(notification, now)
        scheduleNext(now)
    }

    suspend fun remove(id: String) = mutex.withLock {
        services.notificationDao.delete(id)
        scheduleNext(services.currentDuration.value.inWholeMilliseconds)
    }

    suspend fun removeAll(scope: CoroutineScope) = ClearNotificationsLambda(this, this)(scope)

    /** Sets the alarm for the notification that fires next, or cancels it when there is none. */
    suspend fun scheduleNext(now: Long) {
        val next = NotificationTriggerQuery(services.notificationStorage, now).run()?.nextTriggerTime
        val controller = services.notificationController()
        if (next == null) {
            controller.updateInBackground()
            controller.setReceiverEnabled(false)
        } else {
            controller.schedule(next)
            controller.setReceiverEnabled(true)
        }
    }
}

typealias NotificationEntity = Notification

/** What the alarm scheduler works with. */
interface SchedulerContext {
    val logger: Logger
    val eventSender: EventLogger
    val notificationConfig: NotificationConfig
    val errorReporter: ErrorReporter
    val context: Context
    val alarmManager: AlarmManager
}

/** The stored notifications: which are due, and when each fires next. */
class NotificationStorage(val services: NotificationComponent, private val currentDuration: CurrentDuration) {
    val deps: NotificationComponent get() = services
    val serviceLocator: NotificationComponent get() = services

    suspend fun loadPendingNotifications(now: Long): List<Notification> = services.notificationDao.queryPending(now)

    suspend fun add(notification: Notification, now: Long) =
        services.notificationDao.insert(notification.copy(addedAt = now, nextTriggerTime = notification.copy(addedAt = now).nextTriggerAfter(now)))

    /** Moves each recurring notification on to its next time. */
    suspend fun markPendingIds(ids: List<String>) {
        val now = currentDuration.value.inWholeMilliseconds
        val rows = services.notificationDao.queryAll().filter { it.id in ids }
        services.notificationDao.update(rows.map { it.copy(lastTriggerTime = now, nextTriggerTime = it.copy(lastTriggerTime = now).nextTriggerAfter(now)) })
    }

    /** Marks one-shot notifications as sent: they stay stored, with no next time. */
    suspend fun clearPendingNative(ids: List<String>, now: Long) =
        withContext(services.notificationConfig.dispatcher, updateTriggerTimeBlock(ids, now))
}

/** Deletes every stored notification. */
class RemoveAllLambda(private val storage: NotificationStorage) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        storage.services.notificationDao.deleteAll()
        return true
    }
}

/** Reads the `trigger_type` column. */
class NotificationTypeConverters {
    fun toScheduleType(value: String): ScheduleType = ScheduleType.values().first { it.value == value }
}

abstract class CalendarBase

/**
 * When a notification fires next after [now]: an interval counts from the last time it fired (or
 * from when it was added); a calendar trigger fires at the next date and time that matches it.
 * A one-shot notification that has fired has no next time.
 */
fun Notification.nextTriggerAfter(now: Long): Long? {
    if (!isRecurring && lastTriggerTime != null) return null
    return when (triggerType) {
        ScheduleType.TimeInterval -> {
            val interval = (JsonUtils.gson.fromJson(trigger, TimeInterval::class.java).intervalInSeconds * 1000).toLong()
            ((lastTriggerTime ?: addedAt) + interval).let { if (it <= now) now + interval else it }
        }
        ScheduleType.Calendar -> JsonUtils.gson.fromJson(trigger, Calendar::class.java).nextAfter(now)
    }
}

internal fun Calendar.nextAfter(now: Long, zone: ZoneId = ZoneId.systemDefault()): Long? {
    var time = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), zone).withNano(0).plusSeconds(1)
    year?.let { if (it < time.year) return null else if (it > time.year) time = DateTimeUtils.startOfYear(it) }
    // A roll-over of a finer field can break a coarser one, so this repeats until all match.
    repeat(8) {
        month?.let { time = DateTimeUtils.withMonth(time, it) }
        day?.let { time = DateTimeUtils.withDayOfMonth(time, it) }
        weekday?.let { time = DateTimeUtils.withNextOrSameDayOfWeek(time, DateTimeUtils.intToDayOfWeek(it)) }
        hour?.let { time = DateTimeUtils.withHour(time, it) }
        minute?.let { time = DateTimeUtils.withMinute(time, it) }
        second?.let { time = DateTimeUtils.withSecond(time, it) }
        val matches = (month ?: time.monthValue) == time.monthValue && (day ?: time.dayOfMonth) == time.dayOfMonth &&
            (weekday ?: DateTimeUtils.dayOfWeekToInt(time.dayOfWeek)) == DateTimeUtils.dayOfWeekToInt(time.dayOfWeek) &&
            (hour ?: time.hour) == time.hour && (minute ?: time.minute) == time.minute
        if (matches) return if ((year ?: time.year) == time.year) time.atZone(zone).toInstant().toEpochMilli() else null
    }
    return null
}

/** What the `sk_local_notification_show` event carries. */
internal data class NotificationPayload(
    val schemeId: String,
    val title: String,
    val body: String?,
    val deepLink: String?,
    val attachmentUrl: String?,
    val calculatedTime: Long?,
    val calendar: Calendar?,
    val timeInterval: TimeInterval?,
)

/** Posts a local notification; a tap opens the game with the notification's deep link as data. */
class NotificationPresenter(private val context: Context) {
    fun show(id: String, title: String, body: String?, deepLink: String?, attachmentUrl: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(android.app.NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_DEFAULT),
            )
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.apply { deepLink?.let { data = Uri.parse(it) } }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(launch?.let { PendingIntent.getActivity(context, id.hashCode(), it, PendingIntent.FLAG_IMMUTABLE) })
            .build()
        NotificationManagerCompat.from(context).notify(id.hashCode(), notification)
    }

    companion object {
        const val CHANNEL_ID = "saykit_local_notifications"
        const val CHANNEL_NAME = "Notifications"
    }
}

/** Reports an error as an `sk_exception` event. */
object ErrorTracker {
    fun track(events: EventLogger, message: String, error: Throwable) =
        events.track("sk_exception", message = message, details = error.message)
}

val AppState.isForeground: StateFlow<Boolean> get() = foreground

/** The scheduler's own members: the alarm's PendingIntent is the same for setting and cancelling. */
internal val NotificationAlarmScheduler.deps: NotificationAlarmScheduler get() = this

internal fun NotificationAlarmScheduler.cancelScheduled() {
    val intent = Intent(context, NotificationAlarmReceiver::class.java)
    alarmManager.cancel(PendingIntent.getBroadcast(context, 1000666, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
}

internal fun NotificationAlarmScheduler.scheduleAlarm(time: Long) = ScheduleAlarmLambda(this, time)()

internal suspend fun NotificationAlarmScheduler.schedule(time: Long) = ScheduleAlarmCoroutine(this, time).schedule()

