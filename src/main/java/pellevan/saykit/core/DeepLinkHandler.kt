/*
 * Sends incoming deep links to the game's callback and to analytics, and publishes the SDK's own
 * links on a shared flow. intake sorts each link by whether it contains the settings prefix.
 * Internal links are emitted as WebShopResult models and reported. Every link then goes through
 * receive, which delivers it now or queues it until a callback exists. removePendingLinks drains
 * that queue. Each delivered link is turned into a JSON map of its URL and query parameters and
 * handed to DeepLinkNotifier on the coroutine scope.
 */
package pellevan.saykit.core

import android.net.Uri
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitDeepLinkReceivedCallback

internal class DeepLinkHandler(
    internal val services: AppContext
) : DeepLinkContract, DeepLinkDependencies by services {

    var callback: SayKitDeepLinkReceivedCallback? = null

    /**
     * The flow has no replay, so a link emitted while nothing collects is not kept. With 5 extra
     * slots and DROP_LATEST, tryEmit does not suspend; when the buffer is full, the newest link is
     * discarded.
     */
    private val deepLinkFlow =
        MutableSharedFlow<InternalDeepLink>(
            extraBufferCapacity = 5,
            onBufferOverflow = BufferOverflow.DROP_LATEST
        )

    /**
     * Links that arrive while callback is null wait here, in arrival order, until
     * removePendingLinks runs.
     */
    private val pendingLinks = mutableListOf<DeepLinkEvent>()

    /** The internal links' models, for the flow that waits for one (the web shop's return). */
    val deepLinks: SharedFlow<InternalDeepLink> get() = deepLinkFlow

    fun handleInternalLink(uri: Uri, deepLink: InternalDeepLink) {
        with(this) {
            // The test is a case-insensitive substring match, not a prefix match, so the prefix
            // may appear anywhere in the URI.
            if (!uri.toString().contains(settings.deepLinkPrefix, true)) {
                logger.warning("[DeepLinkHandler][handleInternalLink] Ignoring uri that doesn't match expected format uri=$uri, deepLink=$deepLink")
                return
            }
            // The model is emitted before the analytics report, which runs later on jobScope.
            deepLinkFlow.tryEmit(deepLink)
            jobScope.launch {
                reportLinkReceived(uri, LinkSource.InternalDeepLink)
            }
        }
    }

    fun callDeepLinkReceivedCallback(json: String) {
        with(this) {
            val msg = "[DeepLinkHandler][callDeepLinkReceivedCallback] json=$json"
            logger.info(msg)
            coroutineScope.launch {
                // The callback is read inside the launched coroutine, so what counts is its value
                // when the coroutine runs, not when this method was called.
                callback?.let { DeepLinkNotifier(this@DeepLinkHandler, json, msg).notify() }
                    ?: logger.warning("$msg, but callback is null")
            }
        }
    }

    fun processDeepLink(link: DeepLinkEvent) {
        with(this) {
            logger.info("[DeepLinkHandler][processDeepLink] $link")
            when(link) {
                is ExternalLinkEvent -> {
                    // If parsing fails, the link is still delivered, with an empty parameters map.
                    // A parameter whose value is absent maps to an empty string.
                    val parameters: Map<String, String> = try {
                        val externalUri = Uri.parse(link.url)
                        externalUri.queryParameterNames.associateWith { key ->
                            externalUri.getQueryParameter(key).orEmpty()
                        }
                    } catch (e: Throwable) {
                        mapOf<String, String>()
                    }
                    val json = mapOf(
                        "url" to link.url,
                        "parameters" to parameters,
                    ).toJson()
                    callDeepLinkReceivedCallback(json)
                }
                is InternalLinkEvent -> {
                    val uri = link.uri
                    val parameters: Map<String, String> = uri.queryParameterNames.associateWith { key ->
                        uri.getQueryParameter(key).orEmpty()
                    }
                    val json = mapOf(
                        "url" to uri.toString(),
                        "parameters" to parameters,
                    ).toJson()
                    callDeepLinkReceivedCallback(json)
                }
            }
        }
    }

    private fun reportLinkReceived(uri: Uri, source: LinkSource) {
        // Analytics receives the source as a number: 0 for external links, 1 for internal ones.
        val linkSource = when(source) {
            LinkSource.ExternalDeepLink -> 0
            LinkSource.InternalDeepLink -> 1
        }
        val parameters: Map<String, String> = UriParamsParser.parse(uri)
        val json = parameters.toJson()
        analytics.track("sk_dl_recieved", value = linkSource, message = uri.toString(), details = json)
    }

    /**
     * A link the game was opened with: the SDK's own link is also the web shop's return, and every
     * link goes to the game.
     */
    fun intake(uri: Uri) {
        if (uri.toString().contains(settings.deepLinkPrefix, true)) {
            // handleInternalLink checks the prefix again, which always passes here. The parsed
            // parameters are copied into a LinkedHashMap, which keeps their order.
            handleInternalLink(uri, WebShopResult(LinkedHashMap(UriParamsParser.parse(uri))))
            receive(InternalLinkEvent(uri))
        } else {
            jobScope.launch { reportLinkReceived(uri, LinkSource.ExternalDeepLink) }
            receive(ExternalLinkEvent(uri.toString()))
        }
    }

    /** A link for the game: delivered now, or kept until the game sets its callback. */
    fun receive(link: DeepLinkEvent) {
        // With no callback set, the link is queued instead of processed.
        if (callback == null) pendingLinks.add(link) else processDeepLink(link)
    }

    fun removePendingLinks() {
        // The predicate processes each link and then returns true, so every queued link is
        // delivered in order and removed. This holds even if callback is still null, in which case
        // only a warning is logged later.
        pendingLinks.removeAll { deepLink ->
            processDeepLink(deepLink)
            return@removeAll true
        }
    }
}
