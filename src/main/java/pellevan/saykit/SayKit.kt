package pellevan.saykit

import android.content.Context
import pellevan.saykit.core.AppContext
import pellevan.saykit.core.ServiceLocator

/** The SDK's facade: the calls a game makes. */
object SayKit {
    private var appContext: AppContext? = null

    /** Creates the SDK's object graph from the application context; later calls do nothing. */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        if (appContext != null) return
        appContext = AppContext(context).also { ServiceLocator.appContext = it }
    }
}
