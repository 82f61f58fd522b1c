/*
 * Tests two paths of the analytics event store against a real Room database under Robolectric:
 * trimming the event table to a cap, and moving events from the old database file into the current
 * one. Each test builds a fresh AppContext and registers it in ServiceLocator, so code that looks
 * the container up globally sees the same storage the test reads through dao.
 */
package pellevan.saykit.core

import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.feature.analytics.database.EventEntity
import pellevan.saykit.feature.analytics.database.old.OldAnalyticsDatabase

@RunWith(RobolectricTestRunner::class)
class AnalyticsStorageTest {
    private val context = RuntimeEnvironment.getApplication()
    private val app = AppContext(context).also { ServiceLocator.appContext = it }
    private val dao get() = app.analyticsStorage.eventsDao

    @Test
    fun minimizeKeepsTheNewest13001Events() = runBlocking {
        // The second value runs from 1 to 13003. Trimming to 13001 removes 13003 - 13001 = 2
        // events, so "e3" is the first event returned afterwards.
        dao.insert((1..13003L).map { EventEntity("e$it".toByteArray(), it) })
        app.analyticsStorage.minimize()
        assertEquals(13001, app.analyticsStorage.count())
        assertEquals("e3", String(dao.getEvents(1)[0].body))
    }

    @Test
    fun oldDatabaseEventsMoveIntoEventsAndTheOldFileIsDeleted() = runBlocking {
        val old = Room.databaseBuilder(context, OldAnalyticsDatabase::class.java, DatabaseMigrator.OLD_DATABASE_NAME).build()
        old.openHelper.writableDatabase.apply {
            execSQL("INSERT INTO requests (ordering, body) VALUES (?, ?)", arrayOf(1, "old".toByteArray()))
            // This row has a null body and is expected to be left behind, so only "old" comes
            // through.
            execSQL("INSERT INTO requests (ordering, body) VALUES (?, ?)", arrayOf(2, null))
        }
        old.close()
        val before = System.currentTimeMillis()
        assertTrue(app.databaseMigrator.migrateIfNeeded())
        val events = dao.getEvents(10)
        assertEquals(listOf("old"), events.map { String(it.body) })
        // The moved event's creation time is expected to lie 86,400,000 ms, one day, before the
        // moment of migration. The range runs from that offset taken before the call to that
        // offset taken now.
        assertTrue(events[0].created in before - 86_400_000..System.currentTimeMillis() - 86_400_000)
        assertFalse(context.getDatabasePath(DatabaseMigrator.OLD_DATABASE_NAME).exists())
        // The old file is gone, so a second call finds nothing to do and returns false.
        assertFalse(app.databaseMigrator.migrateIfNeeded())
    }
}
