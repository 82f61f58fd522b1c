/*
 * One facade test that checks which level pings the ping_events setting lets through and how often
 * they fire.
 */
package pellevan.saykit.core

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKit

@RunWith(RobolectricTestRunner::class)
class UserStateServiceTest {
    @Test
    fun onlyListedPingsAreSentAndOneTimePingsOnlyOnce() {
        val app = facadeAppContext()
        initFirebase(app.context)
        // An "every" entry without its number counts nothing.
        app.remoteConfig.settings.ping_events = "level_attempt_1, level_attempt_every_2,level_completed_3,level_completed_every"
        repeat(4) { SayKit.onLevelAttempt() }
        SayKit.onLevelCompleted(3)
        SayKit.onLevelCompleted(3)
        // Four attempts store level_attempt_1 once and level_attempt_every_2 at attempts 2 and 4;
        // two completions of level 3 store level_completed_3 once.
        val names = app.awaitEvents(4).map { it["event"].asString }.sorted()
        assertEquals(listOf("level_attempt_1", "level_attempt_every_2", "level_attempt_every_2", "level_completed_3"), names)
    }
}
