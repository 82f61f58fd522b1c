/*
 * Checks that the player signals set through the SayKit facade (level, currencies, game context
 * and player id) are carried by every later tracked event. updatePlayerId sends its own
 * update_player_id event first, so the custom event is the second one.
 */
package pellevan.saykit.core

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKit

@RunWith(RobolectricTestRunner::class)
class SayKitAnalyticsTest {
    @Test
    fun facadeSetsThePlayerSignalsThatEveryEventCarries() {
        val app = facadeAppContext()
        initFirebase(app.context)
        SayKit.setLevel(7)
        SayKit.setCurrencies(10, null)
        // The explicit hard currency 10 overrides the default 1, while the null soft currency
        // falls back to the default 2.
        SayKit.setDefaultCurrencies(1, 2)
        // The context is trimmed and cut to 64 characters: 70 c's between spaces become 64 c's.
        SayKit.setGameContext("  " + "c".repeat(70) + " ")
        SayKit.updatePlayerId("p1")
        app.awaitEvents(1)
        SayKit.track("custom", param1 = 3, extra = "x")
        val event = app.awaitEvents(2)[1]
        assertEquals(
            listOf("custom", "3", "x", "7", "10", "2", "p1", "c".repeat(64)),
            listOf("event", "param1", "extra", "level", "hcurrency", "scurrency", "player_id", "context").map { event[it].asString },
        )
        assertEquals(listOf("update_player_id", "p1", ""), app.awaitEvents(2)[0].let { e -> listOf("event", "extra", "extra2").map { e[it].asString } })
    }
}
