package pellevan.saykit.core

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKitDeepLinkReceivedCallback

/** The deep-link handler as the container hands it out. */
interface DeepLinkContract

/** What the deep-link handler takes from the container. */
interface DeepLinkDependencies {
    val settings: DeepLinkSettings
    val logger: Logger
    val jobScope: CoroutineScope
    val coroutineScope: CoroutineScope
    val analytics: EventLogger
}

/** Internal links (those coming back from the SDK's own pages) start with [deepLinkPrefix]. */
class DeepLinkSettings(context: Context) {
    val deepLinkPrefix: String = "${context.packageName}://saykit"
}

/** A deep link for the game: from outside the app, or one of the SDK's internal links. */
sealed class DeepLinkEvent
data class ExternalLinkEvent(val url: String) : DeepLinkEvent()
data class InternalLinkEvent(val uri: Uri) : DeepLinkEvent()

enum class LinkSource { ExternalDeepLink, InternalDeepLink }

/** The query of a link, the first value of each key; an opaque link (`game:level7`) has none. */
object UriParamsParser {
    fun parse(uri: Uri): Map<String, String> =
        if (uri.isOpaque) emptyMap() else uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
}

fun Map<String, Any?>.toJson(): String = JsonUtils.toJson(this)

/** The game's deep-link callback called as a function (DeepLinkNotifier). */
internal operator fun SayKitDeepLinkReceivedCallback.invoke(json: String) = onDeepLinkPayloadReceived(json)

/** An exception event: where it happened ([place]) as its extra, its [message] as extra2. */
internal fun EventTracker.trackEvent(name: String, place: String?, message: String?) = track(name, extra = place, extra2 = message)
