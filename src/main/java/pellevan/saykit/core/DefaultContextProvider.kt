package pellevan.saykit.core

import kotlin.coroutines.CoroutineContext

/** The coroutine context the live-updates timer runs its ticks on. */
class DefaultContextProvider(val context: CoroutineContext)
