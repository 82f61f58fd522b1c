package pellevan.saykit.core

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.stubs.BackendStub

/**
 * A container that reaches the backend stand-in, with Firebase started (Crashlytics' crash handler
 * taken down again after each test) and events uploaded one by one.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {
    protected val backend = BackendStub()
    protected val context = RuntimeEnvironment.getApplication()
    protected lateinit var app: AppContext
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun startContainer() {
        initFirebase(context)
        app = AppContext(context).also { ServiceLocator.appContext = it }
        app.httpClient = backend.client()
        RemoteConfigManager.config = RemoteConfig().apply { runtime.analytics_events_trigger_count = 1 }
        RemoteConfigManager.initialized = false
    }

    @After
    fun stopContainer() {
        backend.close()
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        RemoteConfigManager.config = RemoteConfig()
        RemoteConfigManager.updateCallback = null
    }
}
