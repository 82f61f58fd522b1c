/*
 * Checks local notifications end to end under Robolectric: storing, alarm setting, showing and
 * clearing. Rows go into the notification DAO, either through the public API or directly. Each
 * sync then sets the alarm manager's next alarm to the earliest pending trigger. A due row is
 * shown only when the app is in the background; a recurring row moves on to its next time. The
 * system-changes receiver is enabled while anything is scheduled and disabled once all are
 * removed. Much of this runs asynchronously, so the assertions poll.
 */
package pellevan.saykit.core

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLog
import pellevan.saykit.SayKit
import pellevan.saykit.feature.notification.model.Notification
import pellevan.saykit.feature.notification.receiver.NotificationAlarmReceiver
import pellevan.saykit.feature.notification.receiver.NotificationSystemChangesReceiver
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class LocalNotificationsTest {
    private val app = testContainer()
    private val context = app.context
    private val dao = app.notificationDao
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val posted = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val now = System.currentTimeMillis()

    /**
     * Builds a stored row added one minute before now, with a 60-second interval trigger unless
     * told otherwise; next is its pending trigger time in milliseconds.
     */
    private fun row(id: String, next: Long?, recurring: Boolean = false, type: ScheduleType = ScheduleType.TimeInterval,
                    trigger: String = """{"timeInterval":60}""") =
        Notification(id, "T $id", "M $id", null, null, recurring, type, trigger, now - 60_000, null, next)

    /**
     * Polls up to 200 times, about 4 seconds in all. Each pass runs the main looper, returns the
     * first non-null read, and otherwise sleeps 20 ms before failing.
     */
    private fun <T> waitFor(read: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun nextAlarm() = waitFor { alarms.peekNextScheduledAlarm() }

    private fun receiverState() = context.packageManager.getComponentEnabledSetting(
        ComponentName(context, NotificationSystemChangesReceiver::class.java))

    @Test
    fun addedNotificationSetsTheAlarm() {
        SayKit.addLocalNotification("a", "Hi", null, null, null, false, "interval", """{"timeInterval":60}""")
        val alarm = nextAlarm()
        val stored = runBlocking { dao.queryAll() }.single()
        // A 60-second interval gives a next trigger exactly 60 000 ms after the time the row was
        // added.
        assertEquals(stored.addedAt + 60_000, stored.nextTriggerTime)
        assertEquals(stored.nextTriggerTime, alarm.triggerAtTime)
        assertEquals(NotificationAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // Scheduling a notification turns the system-changes receiver on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState())
    }

    @Test
    fun unreadableTriggerTypeOrTriggerIsLoggedAndNothingIsAdded() {
        app.logger.enabled = true
        SayKit.addLocalNotification("weekly", "Hi", null, null, null, false, "weekly", "{}")
        SayKit.addLocalNotification("oops", "Hi", null, null, null, false, "interval", "{oops")
        // Both calls log asynchronously, so the test waits until exactly two matching lines
        // appear.
        val logged = waitFor { ShadowLog.getLogsForTag(Logger.tag).map { it.msg }.filter { "addLocalNotification" in it }.takeIf { it.size == 2 } }
        assertEquals(listOf("[SayKit][addLocalNotification] id=weekly", "[SayKit][addLocalNotification] id=oops"), logged)
        assertEquals(emptyList<Notification>(), runBlocking { dao.queryAll() })
    }

    @Test
    fun alarmInTheBackgroundShowsTheDueNotificationAndSetsTheNextAlarm() {
        // "due" is one second overdue and "later" is one hour ahead.
        runBlocking { dao.insert(row("due", now - 1000)); dao.insert(row("later", now + 3_600_000)) }
        context.sendBroadcast(Intent(context, NotificationAlarmReceiver::class.java))
        val shown = waitFor { posted.allNotifications.singleOrNull() }
        assertEquals("T due", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertTrue(app.events("sk_local_notification_show").single()["extra"].asString.contains("\"schemeId\":\"due\""))
        // Once the due row is shown, the alarm moves to the remaining row's time.
        assertEquals(now + 3_600_000, nextAlarm().triggerAtTime)
        val due = runBlocking { dao.queryAll() }.first { it.id == "due" }
        // A shown non-recurring row has no next trigger left and records when it fired.
        assertNull(due.nextTriggerTime)
        assertTrue(due.lastTriggerTime!! >= now)
    }

    @Test
    fun afterARebootTheAlarmIsSetAgain() {
        runBlocking { dao.insert(row("later", now + 3_600_000)) }
        // The boot broadcast makes the receiver reschedule from the stored rows.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, NotificationSystemChangesReceiver::class.java))
        assertEquals(now + 3_600_000, nextAlarm().triggerAtTime)
    }

    @Test
    fun inTheForegroundNothingIsShownAndARecurringOneMovesOn() {
        app.appLifecycle().foreground.value = true
        runBlocking {
            dao.insert(row("r", now - 1000, recurring = true))
            app.localNotifications().sync("test")
        }
        assertEquals(0, posted.allNotifications.size)
        val next = runBlocking { dao.queryAll() }.single().nextTriggerTime!!
        // The recurring row advances by one 60-second interval, counted from a moment between the
        // test start and this check.
        assertTrue(next >= now + 60_000 && next <= System.currentTimeMillis() + 60_000)
    }

    @Test
    fun leavingTheForegroundShowsTheDueNotification() {
        // The tracker has to run so that the foreground flag changing to false triggers a sync.
        app.lifecycleTracker.start()
        app.appLifecycle().foreground.value = true
        runBlocking { app.localNotifications().schedule(true); dao.insert(row("due", now - 1000)) }
        app.appLifecycle().foreground.value = false
        assertEquals("T due", waitFor { posted.allNotifications.singleOrNull() }.extras.getString(NotificationCompat.EXTRA_TITLE))
    }

    @Test
    fun calendarTriggerFiresAtTheNextMatchingTime() {
        val zone = ZoneId.systemDefault()
        val start = LocalDateTime.now(zone)
        // The trigger uses the hour two hours ahead with minute 30. For example, at 22:10 the hour
        // is 0, and the alarm falls at 00:30 the next day, the same as start plus two hours with
        // the minute set to 30.
        val hour = start.plusHours(2).hour
        SayKit.addLocalNotification("c", "Hi", null, null, null, true, "calendar", """{"hour":$hour,"minute":30}""")
        val expected = start.plusHours(2).withMinute(30).withSecond(0).withNano(0).atZone(zone).toInstant().toEpochMilli()
        assertEquals(expected, nextAlarm().triggerAtTime)
    }

    @Test
    fun removeAllClearsTheStoreTheAlarmAndTheReceiver() {
        runBlocking {
            dao.insert(row("later", now + 3_600_000))
            app.localNotifications().schedule(true)
        }
        nextAlarm()
        SayKit.removeAllLocalNotifications()
        // Disabling the receiver is asynchronous, so the test waits for it before checking the
        // store and the alarm.
        waitFor { receiverState().takeIf { it == PackageManager.COMPONENT_ENABLED_STATE_DISABLED } }
        assertEquals(0, runBlocking { dao.queryAll() }.size)
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
