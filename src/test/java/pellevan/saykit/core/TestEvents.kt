package pellevan.saykit.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.SayKit

/** A container on the test's application, reached by ServiceLocator, whose events stay stored. */
fun testAppContext(): AppContext = AppContext(RuntimeEnvironment.getApplication()).also {
    ServiceLocator.appContext = it
    it.remoteRuntime.analytics_events_trigger_count = 1000
}

/** The facade started afresh on the test's application (it keeps its first container otherwise); events stay stored. */
fun facadeAppContext(): AppContext {
    SayKit::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(SayKit, null)
    SayKit.initialize(RuntimeEnvironment.getApplication())
    return ServiceLocator.appContext.also { it.remoteRuntime.analytics_events_trigger_count = 1000 }
}

/** Waits until [count] events are stored and returns them, oldest first. */
fun AppContext.awaitEvents(count: Int): List<JsonObject> {
    val events = { runBlocking { analyticsStorage.eventsDao.getEvents(count + 1) } }
    for (i in 1..400) if (events().size == count) break else Thread.sleep(20)
    return events().map { JsonParser.parseString(String(it.body)).asJsonObject }.also { assertEquals(count, it.size) }
}

/** A client whose requests all go to [server], whatever host they name. */
fun localClient(server: MockWebServer): OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
    val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
    chain.proceed(chain.request().newBuilder().url(url).build())
}.build()

/**
 * Firebase as the game's google-services setup would start it (once per JVM: FirebaseApp is static). Its
 * sessions service stays unbound: bound here, it answers with no messenger, and the activities' lifecycle
 * messages to it would crash Firebase's thread.
 */
fun initFirebase(context: android.content.Context) {
    if (com.google.firebase.FirebaseApp.getApps(context).isEmpty()) {
        org.robolectric.Shadows.shadowOf(context.applicationContext as android.app.Application)
            .declareComponentUnbindable(android.content.ComponentName(context, "com.google.firebase.sessions.SessionLifecycleService"))
        com.google.firebase.FirebaseApp.initializeApp(
            context,
            com.google.firebase.FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build(),
        )
    }
}
