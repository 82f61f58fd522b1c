package pellevan.saykit.core

import pellevan.shared.platform.SystemInfo

/** The builder of a request's common params, as the container hands it out. */
interface EventParamsSource

typealias RequestBuilderImpl = EventParamsBuilder

/** The services the common params are read from, by the names EventParamsBuilder gives them. */
interface InstallReferrerProvider
interface AdvertisingInfoProvider
interface EdidProvider
interface PlayTimeSource
interface DeviceInfoProvider
interface LocaleInfoProvider
interface SystemInfoProvider

interface SystemInfoSource : SystemInfoProvider {
    fun getSystemInfo(): SystemInfo
}
