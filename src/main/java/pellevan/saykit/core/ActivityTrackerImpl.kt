package pellevan.saykit.core

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The one service that knows the current (resumed) Activity of the game. [activityFlow] holds it,
 * or null while none is resumed; [events] tells whether one is there. The code reads the same flow
 * under several names (`flow`, `currentActivity`, `activity`, `source`, `activityState`).
 */
class ActivityTrackerImpl(val appComponent: AppContext) : Application.ActivityLifecycleCallbacks {
    private val current = MutableStateFlow<Activity?>(null)
    private val resumed = MutableStateFlow(false)

    val activityFlow: StateFlow<Activity?> get() = current
    val flow: StateFlow<Activity?> get() = current
    val currentActivity: StateFlow<Activity?> get() = current
    val activity: StateFlow<Activity?> get() = current
    val source: StateFlow<Activity?> get() = current
    val activityState: StateFlow<Activity?> get() = current
    val resumedState: StateFlow<Boolean> get() = resumed

    /** Whether an activity of the game is present: false while none is resumed. */
    val events: Flow<Boolean> = flow { current.collect(ActivityFilterCollector(this)) }.distinctUntilChanged()

    private var started = false

    /**
     * Starts following the activities of the application, and reads the first one's intent; [activity] is the one
     * the SDK was started from, if any. A second call does nothing.
     */
    fun start(activity: Activity? = null) {
        if (started) return
        started = true
        activity?.let { current.value = it }
        (appComponent.context as Application).registerActivityLifecycleCallbacks(this)
        appComponent.scope.launch(appComponent.dispatchers().main) { ActivityIntentHandler(this@ActivityTrackerImpl)() }
    }

    /** The intents whose links were taken, whichever screens came between. */
    private val takenIntents = Collections.newSetFromMap(WeakHashMap<Intent, Boolean>())

    override fun onActivityResumed(activity: Activity) {
        // The link an activity was opened (or handed with setIntent) with is taken once.
        activity.intent?.takeIf { takenIntents.add(it) }?.data?.let { appComponent.deepLinkHandler().intake(it) }
        current.value = activity
        resumed.value = true
    }

    override fun onActivityPaused(activity: Activity) {
        if (current.value === activity) {
            current.value = null
            resumed.value = false
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

typealias ActivityFetcher = ActivityTrackerImpl
typealias ActivityProvider = ActivityTrackerImpl

/** Waits for the first non-null value of a flow: the activity to show something on. */
object ActivityAwaiter {
    suspend fun await(flow: Flow<Activity?>): Activity = flow.filterNotNull().first()
    suspend fun awaitActivity(provider: Flow<Activity?>): Activity = await(provider)
    suspend fun <T : Any> awaitValue(flow: Flow<T?>): T = flow.filterNotNull().first()
}

suspend fun Flow<Activity?>.awaitActivity(): Activity = ActivityAwaiter.await(this)

@JvmName("awaitActivityOf")
suspend fun awaitActivity(flow: Flow<Activity?>): Activity = ActivityAwaiter.await(flow)
