package pellevan.saykit.core

import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Whether the app is in the foreground, as ProcessLifecycleOwner tells it. */
class AppState(@JvmField val context: AppContext) {
    @JvmField
    val foreground = MutableStateFlow(false)

    /** 1 in the foreground, 0 in the background. */
    val state: Int get() = if (foreground.value) 1 else 0

    /** Observes the process lifecycle (on the main thread, as the lifecycle requires) and starts the [LifecycleTracker]. */
    fun register() {
        context.lifecycleTracker.start()
        context.coroutineScope.launch(context.dispatchers().main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationLifecycleObserver(this@AppState))
        }
    }
}
