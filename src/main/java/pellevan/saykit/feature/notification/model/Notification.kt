package pellevan.saykit.feature.notification.model

import pellevan.saykit.core.ScheduleType

/**
 * A row of the `notifications` table: a local notification, its trigger ([triggerType] and the
 * [trigger] JSON), and when it fired last and fires next. The sync job reads it under its other
 * names (scheme/native ids, body, schedule data, calculated time).
 */
data class Notification(
    val id: String,
    val title: String,
    val message: String?,
    val deeplink: String?,
    val icon: String?,
    val isRecurring: Boolean,
    val triggerType: ScheduleType,
    val trigger: String,
    val addedAt: Long,
    val lastTriggerTime: Long?,
    val nextTriggerTime: Long?,
) {
    val schemeId: String get() = id
    val nativeId: String get() = id
    val body: String? get() = message
    val deepLink: String? get() = deeplink
    val attachmentUrl: String? get() = icon
    val scheduleType: ScheduleType get() = triggerType
    val scheduleData: String get() = trigger
    val calculatedTime: Long? get() = nextTriggerTime
    val isScheme: Boolean get() = isRecurring

    /** One-shot notifications are marked as sent once shown. */
    fun markNativeAsSended(): Boolean = !isRecurring
}
