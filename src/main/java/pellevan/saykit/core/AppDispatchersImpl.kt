package pellevan.saykit.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers the SDK runs on, under each name the code gives them. */
class AppDispatchersImpl : NotificationConfig {
    val main: CoroutineDispatcher get() = Dispatchers.Main
    val io: CoroutineDispatcher get() = Dispatchers.IO
    val background: CoroutineDispatcher get() = Dispatchers.Default
    val default: CoroutineDispatcher get() = background
    override val dispatcher: CoroutineDispatcher get() = background
    val mainDispatcher: CoroutineDispatcher get() = main
    val ioDispatcher: CoroutineDispatcher get() = io
    val backgroundDispatcher: CoroutineDispatcher get() = background
}

/** Lets the callers that read a dispatcher as a Lazy (`dispatchers.main.value`) read it as it is. */
val CoroutineDispatcher.value: CoroutineDispatcher get() = this

/** The dispatcher the notification code runs its storage and alarm work on. */
interface NotificationConfig {
    val dispatcher: CoroutineDispatcher
}
