/*
 * Starts the SDK from the game's first screen and prints its start states; once the start reaches
 * Done, it prints the remote config, game settings, a localized text and whether ads are ready.
 */
package games.resourcer.hex

import android.os.Bundle
import androidx.activity.ComponentActivity
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState

/** The game's first screen: it starts SayKit and prints the start's states and what the SDK answers. */
class HexActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before initialize, so initialize hands the callback to the initializer and no early
        // state is missed.
        SayKit.setInitStateChangedCallback { state ->
            println("init state: $state")
            if (state == SayKitInitState.Done) printAnswers()
        }
        SayKit.initialize(this)
        SayKit.setDeepLinkReceivedCallback { println("deep link: $it") }
        SayKit.setNotificationTokenCallback { println("push token: \"$it\"") }
        // Since initialize already ran, this starts the config start at once and reuses
        // initialize's start time.
        SayKit.init(SayKitConfig(), BuildConfig.VERSION_NAME)
    }

    private fun printAnswers() {
        println("remote config: ${SayKit.remoteConfig.runtime.hash}")
        println("game settings: ${SayKit.gameSettings}")
        println("localize(\"play\"): ${SayKit.localize("play")}")
        println("interstitial ready: ${SayKit.isInterstitialReady()}, rewarded ready: ${SayKit.isRewardedReady()}")
    }
}
