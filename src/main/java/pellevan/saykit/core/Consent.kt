package pellevan.saykit.core

import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.R
import kotlin.coroutines.resume

/** The own consent's storage as a type. */
interface ConsentStorageApi

interface ConsentStore

/**
 * The stored GDPR timestamp (seconds) and consent flag of the own consent; each change of the flag
 * is written to the prefs.
 */
class ConsentStoreImpl(scope: CoroutineScope) : ConsentStore {
    @JvmField
    var gdprTimestamp: Int = Prefs.getInt(TIMESTAMP_KEY)

    init {
        ConsentState.granted = Prefs.getInt(GRANTED_KEY) != 0
        scope.launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
            ConsentState.changes.collect { Prefs.putInt(GRANTED_KEY, if (ConsentState.granted) 1 else 0) }
        }
    }

    companion object {
        const val TIMESTAMP_KEY = "SAYKIT_GDPR_TIMESTAMP"
        const val GRANTED_KEY = "SAYKIT_GDPR_GRANTED"
    }
}

/** Whether the own consent is given; [changes] tells each change. */
object ConsentState {
    @JvmField
    val lock = Any()

    @JvmField
    @Volatile
    var granted = false

    @JvmField
    val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
}

/** The prefs under the name the consent code gives them. */
object KeyValueStore {
    fun putInt(key: String, value: Int) = Prefs.putInt(key, value)
}

val ConsentStorage.hasConsent: Boolean get() = granted
val ConsentStorage.timestamp: Int get() = gdprTimestamp

/** The result of loading Google's consent form. */
interface ConsentLoadResult

/**
 * Asks for consent: with the SDK's own one-button dialog, or with Google's consent form (UMP);
 * either way, consent given is stored with its time.
 */
class ConsentManagerImpl(val services: AppContext) {
    fun settings(): RuntimeConfig = services.remoteRuntime

    suspend fun showConsent() {
        val context = services.context
        services.dialogPresenter().show(
            context.getString(R.string.sk_consent_title),
            context.getString(R.string.sk_consent_message),
            context.getString(R.string.sk_consent_accept),
        ).first()
        services.consentStorage().grant()
    }

    suspend fun showGoogleConsent() {
        val activity = ActivityAwaiter.await(services.activityTracker().activityFlow)
        val loaded = suspendCancellableCoroutine<ConsentLoadResult> { cont ->
            UserMessagingPlatform.loadConsentForm(
                activity,
                { form -> cont.resume(SuccessResult(GoogleConsentForm(form))) },
                { error -> cont.resume(ErrorResult(ConsentError(error))) },
            )
        }
        services.logger.log("ConsentManager", "showGoogleConsent", loaded.toString())
        if (loaded !is SuccessResult) return
        val error = suspendCancellableCoroutine<FormError?> { cont ->
            loaded.form.form.show(activity, ConsentListeners.dismissListener(cont))
        }
        if (error == null) services.consentStorage().grant()
        else services.logger.log("ConsentManager", "showGoogleConsent", ConsentError(error).toString())
    }
}


/** Tells the mediation (AppLovin MAX) that the user gave consent. */
class ConsentMediationImpl(val services: AppContext) {
    fun grant() {
        services.logger().log("[ConsentMediation][grant]")
        AppLovinPrivacySettings.setHasUserConsent(true, services.context)
    }
}

/**
 * The start's GDPR step, after the consent step: a consent given in that step's prompt (own
 * dialog or Google's form) is handed to the mediation here.
 */
class GdprImpl(val services: AppContext) {
    fun show() {
        if (ConsentState.granted) services.consentMediation().grant()
    }
}
