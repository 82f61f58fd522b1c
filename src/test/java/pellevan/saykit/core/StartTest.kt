/*
 * Starts the SDK through the SayKit facade as a game does, then checks the order of init states
 * and the events sent on start. It also covers the starting screen, volume tracking, manual
 * reloads, a repeated initialize and when the consent dialog appears. Before each test, reflection
 * clears three private facade fields, and the init-state callback records every state into states.
 * start puts the backend stub and a fake billing client into the new container after initialize,
 * then pumps the main looper until the wanted state.
 */
package pellevan.saykit.core

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.applovin.sdk.AppLovinPrivacySettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInitState.*
import pellevan.saykit.stubs.FakeBillingClient

class StartTest : BackendTest() {
    /**
     * Every init state the callback reports, in order; idleUntil reads only the last one.
     */
    private val states = mutableListOf<SayKitInitState>()

    @Before
    fun resetFacade() {
        // Sets appContext, startTime and pendingInit on the SayKit object to null. A second
        // initialize does nothing (see aSecondInitializeDoesNothing), so each test needs these
        // fields cleared to start again.
        listOf("appContext", "startTime", "pendingInit").forEach {
            SayKit::class.java.getDeclaredField(it).apply { isAccessible = true }.set(SayKit, null)
        }
        SayKit.setInitStateChangedCallback { states += it }
        // Every test is served this config unless it sets its own.
        backend.config = served()
    }

    /** AppLovin keeps its consent flag across tests. */
    @After
    fun dropConsent() = AppLovinPrivacySettings.setHasUserConsent(false, context)

    /**
     * The runtime timestamp is what the consent tests compare against the stored consent
     * timestamp. The hash "served" marks this config as the one loaded.
     */
    private fun served(gdprTimestamp: Int = 0) =
        """{"runtime":{"hash":"served","analytics_events_trigger_count":1,"timestamp":$gdprTimestamp}}"""

    /** Starts the SDK through the facade as a game does, with the stand-ins, and runs it to [until]. */
    private fun start(initFirst: Boolean = false, until: SayKitInitState = Done, from: Context = context): AppContext {
        // Adjust cannot be reached: its attribution is the one an earlier session stored.
        Prefs.putString("SAYKIT_ATTRIBUTION_DATA", JsonUtils.toJson(AttributionData("organic", "", "", "", "", "t", "Organic", "")))
        if (initFirst) SayKit.init(SayKitConfig(disableBanner = true), "1.2")
        SayKit.initialize(from)
        // The start runs on the main thread, which this test holds until it idles.
        val services = ServiceLocator.appContext
        services.httpClient = backend.client()
        services.setBillingClientFactory { _, _ -> FakeBillingClient() }
        // init runs either before initialize or after the clients are replaced;
        // initBeforeInitializeStartsTheSameWay requires both orders to reach the same states.
        if (!initFirst) SayKit.init(SayKitConfig(disableBanner = true), "1.2")
        idleUntil(until)
        return services
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, and throws with the states seen so far if the
     * wanted state never arrives.
     */
    private fun idleUntil(state: SayKitInitState) {
        repeat(500) {
            if (states.lastOrNull() == state) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("no $state in $states")
    }

    @Test
    fun theFacadeStartsTheSdkWithTheServedConfig() {
        start()
        // RemoteConfig is reported twice before Consent.
        assertEquals(listOf(Platform, RemoteConfig, RemoteConfig, Consent, Idfa, Gdpr, Done), states)
        assertEquals("served", RemoteConfigManager.config.runtime.hash)
        backend.awaitEvent("sk_start")
        assertTrue(backend.awaitEvent("sk_initialized")["extra"].asString.startsWith("""{"eventsCount":"""))
        backend.awaitEvent("sk_start_init")
        val appStart = backend.awaitEvent("app_start")
        // app_start carries the config passed to init in extra and the game version "1.2" in
        // extra2.
        assertTrue(appStart["extra"].asString.contains("disableBanner=true"))
        assertEquals("1.2", appStart["extra2"].asString)
        backend.awaitEvent("play_store")
    }

    /** A game starts the SDK in its first screen's onCreate: the SDK knows that screen before it resumes. */
    @Test
    fun theScreenThatStartsTheSdkIsKnownFromTheStart() {
        // The screen is created but not resumed. Its launch intent has a google.message_id extra,
        // which this test expects to see reported as notification_start.
        val game = Robolectric.buildActivity(ComponentActivity::class.java, Intent().putExtra("google.message_id", "1")).create().get()
        val services = start(from = game)
        assertSame(game, services.activityTracker().activity.value)
        backend.awaitEvent("notification_start")
        waitOnMain { shadowOf(game).lastRequestedPermission != null }
        // The notification permission is requested on the screen that started the SDK.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(game).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun theStartTracksTheAppInstanceIdAndUnmutingTheVolume() {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume 0 reports sk_volume with param1 0. After the volume is raised to 5 and the change
        // is broadcast, param1 is 1.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        start()
        // Firebase answers on the main thread.
        waitOnMain { backend.events.any { it["event"].asString == "firebase_client_id" } }
        backend.awaitEvent("sk_volume")
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        context.sendBroadcast(Intent(VolumeState.VOLUME_CHANGED_ACTION))
        // Idling the main looper lets the volume receiver handle the broadcast.
        shadowOf(Looper.getMainLooper()).idle()
        backend.awaitEvent("sk_volume", 2)
        assertEquals(listOf(0, 1), backend.events.filter { it["event"].asString == "sk_volume" }.map { it["param1"].asInt })
    }

    @Test
    fun initBeforeInitializeStartsTheSameWay() {
        start(initFirst = true)
        assertEquals(listOf(Platform, RemoteConfig, RemoteConfig, Consent, Idfa, Gdpr, Done), states)
    }

    @Test
    fun aManualReloadSendsTheGamesVersionAndTheImpressionLogsFirstStart() = runBlocking {
        start()
        SayKit.reloadConfigManually("test").join()
        val migrate = generateSequence { backend.server.takeRequest() }.first { it.path!!.startsWith("/live/migrate") }.requestUrl!!
        // The migrate query carries the version passed to init as config_version, and the
        // impression log's first start time as installTs.
        assertEquals("1.2", migrate.queryParameter("config_version"))
        assertEquals(ImpressionLogManager.impressionData.firstStartTimestamp.toString(), migrate.queryParameter("installTs"))
    }

    @Test
    fun aSecondInitializeDoesNothing() {
        val services = start()
        SayKit.initialize(context)
        // Both the facade's initialize and the initializer's own initialize are called again.
        // Neither replaces the container, adds a state to the first start's 7, or sends a second
        // sk_start.
        runBlocking { services.initializer.initialize() }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(services, ServiceLocator.appContext)
        assertEquals(7, states.size)
        backend.awaitEvent("play_store")
        assertEquals(1, backend.events.count { it["event"].asString == "sk_start" })
    }

    @Test
    fun noConsentIsAskedWhileTheStoredOneIsNewerThanTheConfigs() {
        // The stored consent is granted with timestamp 2000, which is newer than the config's
        // 1000. So no dialog is shown, and AppLovin consent follows the stored grant.
        Prefs.putInt(ConsentStoreImpl.GRANTED_KEY, 1)
        Prefs.putInt(ConsentStoreImpl.TIMESTAMP_KEY, 2000)
        backend.config = served(gdprTimestamp = 1000)
        val services = start()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(AppLovinPrivacySettings.hasUserConsent(services.context))
    }

    @Test
    fun consentIsAskedWhenTheConfigsTimestampIsNewer() {
        Prefs.putInt(ConsentStoreImpl.GRANTED_KEY, 1)
        Prefs.putInt(ConsentStoreImpl.TIMESTAMP_KEY, 2000)
        backend.config = served(gdprTimestamp = 3000)
        // The config's 3000 is newer than the stored 2000, so the start is run only until Consent.
        // Once an activity is set up, the dialog appears and clicking its positive button lets the
        // start reach Done.
        start(until = Consent)
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        idleUntilDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(Done)
        // Accepting stores a new timestamp above the config's 3000.
        assertTrue(Prefs.getInt(ConsentStoreImpl.TIMESTAMP_KEY) > 3000)
    }

    /**
     * Polls like idleUntil and returns the latest dialog as soon as one exists, or throws after
     * 500 rounds.
     */
    private fun idleUntilDialog(): AlertDialog {
        repeat(500) {
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("no consent dialog")
    }
}
