package pellevan.saykit.core

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttributionManagerTest {
    private val app = testAppContext()

    // The test asset selects Adjust; a stored attribution spares the wait for Adjust's (offline) answer.
    @Test
    fun adjustSelectedByTheSettingsAssetIsStartedAndTracked() {
        initFirebase(app.context)
        val stored = AttributionData("organic", "", "", "", "", "t", "Organic", "")
        ServiceLocator.preferencesStore.value.attributionData.set(JsonUtils.toJson(stored))
        runBlocking { app.attribution.runAttribution() }
        val event = app.awaitEvents(1)[0]
        assertEquals(listOf("attribution", "adjust"), listOf(event["event"].asString, event["extra"].asString))
    }
}
