/*
 * Runs attribution against BackendStub, with Adjust replaced by ShadowAdjust. The first test seeds
 * a stored attribution, so runAttribution reports the selected provider without waiting. The
 * second test drives the retry loop: the backend first answers with a retry, then with
 * reloadConfig. The test checks that the config was reloaded and that exactly two posts went out,
 * with request counts 1 and 2.
 */
package pellevan.saykit.core

import android.os.Looper
import android.os.NetworkOnMainThreadException
import com.adjust.sdk.AdjustAttribution
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pellevan.saykit.SayKitConfig
import pellevan.saykit.stubs.ShadowAdjust
import java.time.Duration

@Config(shadows = [ShadowAdjust::class])
class AttributionManagerTest : BackendTest() {

    // The test asset selects Adjust; a stored attribution spares the wait for Adjust's answer.
    @Test
    fun adjustSelectedByTheSettingsAssetIsStartedAndTracked() {
        val stored = AttributionData("organic", "", "", "", "", "t", "Organic", "")
        ServiceLocator.preferencesStore.value.attributionData.set(JsonUtils.toJson(stored))
        runBlocking { app.attribution.runAttribution() }
        assertEquals("adjust", backend.awaitEvent("attribution")["extra"].asString)
    }

    // The wait loop runs on the main thread, which this test holds until it idles (a second a step).
    @Test
    fun withConfigUpdatesTheAttributionIsPostedUntilAReplyReloadsTheConfigAndEndsTheWait() {
        app.configHolder.config = SayKitConfig(attributionConfigUpdate = true)
        ShadowAdjust.attribution = AdjustAttribution().apply { network = "Organic"; campaign = "c1"; trackerToken = "t" }
        // The first reply asks for a retry and no reload, so the loop posts again.
        backend.attribution = """{"retry":1,"reloadConfig":0,"success":1}"""
        backend.config = """{"runtime":{"hash":"reloaded"}}"""
        // As on a device, a request on the main thread fails.
        app.httpClient = backend.client().newBuilder().addInterceptor {
            if (Looper.myLooper() == Looper.getMainLooper()) throw NetworkOnMainThreadException() else it.proceed(it.request())
        }.build()
        runBlocking { app.attribution.runAttribution() }
        // The test waits for the first post before changing the reply, so that post gets the retry
        // answer.
        waitOnMain { backend.attributions.size == 1 }
        backend.attribution = """{"retry":0,"reloadConfig":1,"success":1}"""
        // Idles in one-second steps, up to 20 of them. Each step lets the loop post again and,
        // once the reload reply arrives, fetch the config.
        for (i in 1..20) if (RemoteConfigManager.config.runtime.hash == "reloaded") break else idleASecond()
        assertEquals("reloaded", RemoteConfigManager.config.runtime.hash)
        // Three more idle seconds would show a third post if the reload reply had not ended the
        // loop.
        repeat(3) { idleASecond() }
        val bodies = backend.attributions.map { JsonParser.parseString(it).asJsonObject }
        // The first post got the retry answer and the second got the reload, so their counts are 1
        // and 2.
        assertEquals(listOf(1, 2), bodies.map { it["request_count"].asInt })
        assertEquals(listOf("Organic", "c1", "t"), listOf("network", "campaign", "trackerToken").map { bodies[0][it].asString })
    }

    private fun idleASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The short sleep gives background coroutines time to run between looper steps.
        Thread.sleep(20)
    }
}
