package pellevan.saykit.stubs

import android.app.Activity
import android.app.Instrumentation
import android.os.Handler
import android.os.Looper
import org.robolectric.Robolectric

/**
 * Part of the AppLovin ad network stand-in (test and example class path only): MAX shows a
 * fullscreen ad in a plain activity of its own. It opens over the activity on top (which pauses),
 * the ad is displayed, and [SHOWN_MILLIS] later the ad is closed: its activity finishes, and when
 * it was on top the one under it resumes, as Android does.
 */
object AdScreen {
    /** How long an ad stays on screen before it is closed (main-looper time). */
    const val SHOWN_MILLIS = 1000L

    /** The game's activity, then the ad activities open over it. */
    private val stack = mutableListOf<Activity>()
    private val lifecycle = Instrumentation()

    @JvmStatic
    fun show(under: Activity, displayed: Runnable, closed: Runnable) {
        val main = Handler(Looper.getMainLooper())
        main.post {
            // The first show (or a finished test's stack): the ad opens over the game's activity, which stays at the bottom.
            if (stack.firstOrNull()?.application !== under.application) stack.apply { clear(); add(under) }
            lifecycle.callActivityOnPause(stack.last())
            val screen = Robolectric.buildActivity(Activity::class.java).setup()
            stack.add(screen.get())
            displayed.run()
            main.postDelayed({
                if (stack.last() === screen.get()) {
                    screen.pause()
                    stack.removeAt(stack.size - 1)
                    lifecycle.callActivityOnResume(stack.last())
                } else {
                    stack.remove(screen.get())
                }
                screen.stop().destroy()
                closed.run()
            }, SHOWN_MILLIS)
        }
    }
}
