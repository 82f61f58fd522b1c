package pellevan.saykit.core

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.shared.platform.SystemInfo
import java.util.UUID

/** What every event carries besides its slots: the container's services, and the app version. */
class EventContextImpl(@JvmField val dependencies: AppContext) {
    fun sdkVersion(): String = dependencies.appInfo.version.name
}

/** The device id: a random id made on the first start and kept in the prefs. */
class DeviceIds(preferences: SharedPreferences) : DeviceIdsProvider {
    @JvmField
    val deviceId: String = preferences.getString(KEY, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY, it).apply() }

    private companion object {
        const val KEY = "SAYKIT_DEVICE_ID"
    }
}

/** The device's name and OS as events and requests send them. */
class DeviceInfo(systemInfo: SystemInfo) : DeviceInfoProvider {
    @JvmField
    val name: String = systemInfo.name

    @JvmField
    val os: String = systemInfo.os

    val deviceName: String get() = name
    val deviceOs: String get() = os
}

/** The advertising id (idfa), once known. */
class AdvertisingInfo : AdvertisingInfoProvider {
    @JvmField
    @Volatile
    var idfa: String? = null
}

/** The edid, once known. */
class EdidHolder : EdidProvider {
    @JvmField
    @Volatile
    var edid: String? = null
}

/** The SDK's version (the `saykit` field), from the manifest, beside the remote config it provides. */
class ConfigProviderImpl(config: SdkConfig) : RemoteConfigProvider() {
    @JvmField
    val value: String = config.version.toString()

    val saykitVersion: String get() = value
}

/** The last event sequence number of this run. */
class SequenceProviderImpl {
    var sequence: Int = 0
}

interface SessionIdSource

/** The id of this run's session. */
class SessionIdHolder : SessionIdSource {
    val sessionId: String = UUID.randomUUID().toString()

    fun sessionId(): String = sessionId
}

/** The id of this app process's session. */
class AppSessionProviderImpl {
    val appSessionId: String = UUID.randomUUID().toString()
}

/** The player's level and currencies that the game reports; every event carries them. */
class PlayerStateImpl {
    val hardCurrency = MutableStateFlow<Int?>(null)
    val softCurrency = MutableStateFlow<Int?>(null)
    val defaultHardCurrency = MutableStateFlow<Int?>(null)
    val defaultSoftCurrency = MutableStateFlow<Int?>(null)

    @Volatile
    var level: Int = 0
}

/** The play time as a Duration, in whole seconds. */
fun PlayingTimeTracker.playtime(): kotlin.time.Duration = with(kotlin.time.Duration) { totalSeconds.seconds }
