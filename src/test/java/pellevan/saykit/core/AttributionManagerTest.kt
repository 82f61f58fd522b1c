package pellevan.saykit.core

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttributionManagerTest {
    private val app = testAppContext()

    @Test
    fun missingSettingsAssetIsReportedAndStopsTheAttribution() {
        initFirebase(app.context)
        runBlocking { app.attribution.runAttribution() }
        val events = app.awaitEvents(2).associate { it["event"].asString to it["extra"].asString }
        assertEquals(mapOf("sk_exception" to "[AttributionManager][readFile]", "attribution_error" to "[AttributionManager][RunAttribution] json=null"), events)
    }
}
