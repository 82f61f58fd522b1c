package pellevan.saykit.core

import android.os.Looper
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A started container with Firebase (Crashlytics) set up, for the ad tests. */
fun adTestContainer(): AppContext {
    initFirebase(RuntimeEnvironment.getApplication())
    return testContainer()
}

/** Runs the main thread's work until [done], while the background work goes on. */
fun waitOnMain(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** A backend test with the ad stand-ins reset; the loads and retries a test started end with it. */
abstract class AdBackendTest : BackendTest() {
    @Before
    fun resetAds() {
        AppLovinSdk.reset()
        MaxRewardedAd.reset()
        MaxInterstitialAd.loadErrors.clear()
    }

    @After
    fun stopAds() = app.scope.cancel()
}
