/*
 * Checks the chunk events sent through the SayKit facade. The start, complete and fail events
 * carry the chunk number, the chunk name, the play time in whole seconds and the game's two
 * extras. Starting a chunk also clears the pending interstitial-lost flag.
 */
package pellevan.saykit.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKit

@RunWith(RobolectricTestRunner::class)
class ChunkTrackerTest {
    @Test
    fun chunksAreTrackedWithTheirPlayTimeAndStartTheInterstitialLostCheck() {
        val app = facadeAppContext()
        // Without a current chunk, completion sends nothing.
        SayKit.chunkCompleted("early", null)
        // Play time advances only while the provider is enabled.
        app.playtimeProvider.setEnabled(true)
        app.interstitialLostTracker.interstitialPending = true
        SayKit.chunkStarted("forest", 3, "a", "b")
        assertFalse(app.interstitialLostTracker.interstitialPending)
        // Sleeping just over a second moves play time to 1 by completion, where the start event
        // showed 0.
        Thread.sleep(1100)
        SayKit.chunkCompleted("c", "d")
        // The null second extra reaches the event as an empty tag.
        SayKit.chunkFailed("e", null)
        // Only three events arrive, because the early completion sent nothing. They are keyed by
        // name since their order is not fixed.
        val events = app.awaitEvents(3).associateBy { it["event"].asString }
        val slots = listOf("param1", "param2", "extra", "extra2", "tag")
        assertEquals(listOf("3", "0", "forest", "a", "b"), slots.map { events.getValue("chunk_started")[it].asString })
        assertEquals(listOf("3", "1", "forest", "c", "d"), slots.map { events.getValue("chunk_completed")[it].asString })
        assertEquals(listOf("3", "1", "forest", "e", ""), slots.map { events.getValue("chunk_failed")[it].asString })
    }
}
