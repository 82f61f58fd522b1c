package pellevan.saykit.core

import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppInstanceIdTrackerTest {
    private val app = testAppContext()

    @Test
    fun theAppInstanceIdIsTrackedAsFirebaseClientId() {
        initFirebase(app.context)
        app.appInstanceIdTracker().subscribeToAppInstanceId()
        var events = emptyList<String>()
        for (i in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            events = kotlinx.coroutines.runBlocking { app.analyticsStorage.eventsDao.getEvents(10) }
                .map { com.google.gson.JsonParser.parseString(String(it.body)).asJsonObject["event"].asString }
            if ("firebase_client_id" in events) break
            Thread.sleep(50)
        }
        assertTrue(events.toString(), "firebase_client_id" in events)
    }
}
