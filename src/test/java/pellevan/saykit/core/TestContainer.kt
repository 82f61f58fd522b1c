package pellevan.saykit.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import java.io.IOException

/** A started container whose event uploads never leave the test (every request fails). */
fun testContainer(): AppContext = AppContext(RuntimeEnvironment.getApplication()).also {
    ServiceLocator.appContext = it
    it.httpClient = OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build()
    it.activityTracker().start()
}

/** The stored events named [name], waiting a little for them to be stored. */
fun AppContext.events(name: String, count: Int = 1): List<JsonObject> {
    repeat(250) {
        val found = runBlocking { analyticsStorage.eventsDao.getEvents(1000) }
            .map { JsonParser.parseString(String(it.body)).asJsonObject }
            .filter { it["event"].asString == name }
        if (found.size >= count) return found
        Thread.sleep(20)
    }
    fail("no event $name")
    return emptyList()
}
