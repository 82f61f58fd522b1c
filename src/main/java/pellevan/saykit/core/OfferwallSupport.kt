package pellevan.saykit.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKitOfferwallClosedCallback
import pellevan.saykit.feature.offerwall.OfferwallActivity
import pellevan.shared.common.AppInfo

// The offerwall screen's states and its close event.
class OfferwallContentState(val url: String)
class OfferwallLoadedState
class OfferwallErrorState
class OfferwallCloseEvent

/** The offerwall's rewards reply: [Rewards], or [NoContentResult] when the server has none (204). */
abstract class RewardsBase
object NoContentResult : RewardsBase()

/** One reward as the server sends it (its fields are the server's). */
typealias RewardItem = JsonObject

interface RewardRepository

/** Opens the offerwall screen, one at a time, and keeps the game's callback for its close. */
interface OfferwallManager

class OfferwallManagerImpl(@JvmField val dependencies: AppContext) : OfferwallManager {
    @Volatile
    var isOpen = false

    @Volatile
    var closedCallback: SayKitOfferwallClosedCallback? = null

    fun show(placement: String, noAds: Boolean, callback: SayKitOfferwallClosedCallback?) {
        dependencies.logger.log("[OfferwallManager][show] placement=$placement, isOpen=$isOpen")
        if (isOpen) return
        isOpen = true
        closedCallback = callback
        val context = dependencies.context
        context.startActivity(
            Intent(context, OfferwallActivity::class.java)
                .putExtra("placement", placement)
                .putExtra("no_ads", noAds)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

class OfferwallCloseHandlerImpl(@JvmField val dependencies: AppContext)

/** After the offerwall closes: the rewards are fetched and handed to the game's callback as JSON. */
internal class OfferwallCloseLambda(private val handler: OfferwallCloseHandlerImpl) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val callback = handler.dependencies.offerwallManager().closedCallback ?: return
        callback.invoke(
            when (val rewards = handler.dependencies.offerwallRewards().getRewards()) {
                is Rewards -> JsonArray().apply { rewards.items.forEach { add(it) } }.toString()
                NoContentResult -> "[]"
                else -> null
            },
        )
    }
}

// The names the offerwall's view model gives the container's services.
typealias AppConfig = SdkConfig
typealias SdkVersionProvider = SdkConfig
typealias VersionInfo = AppInfo
typealias CountryProvider = CountryCodeImpl

fun AppInfo.versionName(): String = version.name
fun CountryCodeImpl.country(): String? = get()
val DeviceIds.appInstanceID: String get() = deviceId
fun ExternalBrowser.open(url: String): Boolean = openUrl(url)

typealias LocaleProvider = LocaleProviderImpl

internal object RemoteConfigStorage {
    val current: RemoteConfig get() = RemoteConfigManager.config
}

/** The offerwall events: [type] is param1, [params] extra and [extra] extra2. */
fun Analytics.trackEvent(eventName: String, type: Int, params: String? = null, extra: String? = null) =
    track(eventName, param1 = type.toLong(), extra = params, extra2 = extra)

/** A store link: the app's package and its store page. */
class StoreLink(val packageName: String, val url: String)

interface StoreLinkResolver

/** A package name, or a store link with an `id`, as the app's store page. */
class StoreLinkResolverImpl : StoreLinkResolver {
    fun resolve(link: String): StoreLink {
        val packageName = Uri.parse(link).getQueryParameter("id") ?: link
        return StoreLink(packageName, "https://play.google.com/store/apps/details?id=$packageName")
    }
}

/** Opens a link of the offerwall page (the page's bridge calls it). */
fun interface StoreOpener {
    operator fun invoke(url: String)
}

fun interface CloseCallback {
    operator fun invoke()
}

class StoreOpenerImpl(@JvmField val dependencies: AppContext) : StoreOpener {
    override fun invoke(url: String) {
        dependencies.urlOpener().open(url)
    }
}

/** Starts an installed app. */
class AppLauncherImpl(private val context: Context) {
    /** False when the app is not installed. */
    fun launch(packageName: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return false
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
