package pellevan.saykit.core

import pellevan.shared.platform.SystemInfo
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** The container as the catalogue and the chunk tracker see it. */
internal interface AppComponent : ChunkDependencies, BuilderComponents {
    val analytics: EventTracker
    val logger: DefaultLogger
    val dispatchers: AppDispatchersImpl
    val networkClient: NetworkClient
    val errorReporter: ErrorReporterImpl
    val catalogueUrlBuilder: CatalogueUrlBuilder
}

internal val AppComponent.crashReporter: ErrorReporterImpl get() = errorReporter

interface CatalogueService

/** What the catalogue's addresses carry, read from the container. */
class CatalogueUrlBuilder(@JvmField val dependencies: AppContext)

object IntFlags {
    fun isSet(value: Int): Boolean = ResultCodes.isOk(value)
}

/** The device's memory, in megabytes where free. */
class MemoryInfoProvider(val systemInfo: SystemInfo) {
    fun freeMemoryMb(): Long = systemInfo.calculateRam().free / 1048576
}

/** When the app was installed. */
class InstallTimeTracker(private val app: AppContext) {
    fun installTime(): Duration = app.installTimeSeconds.seconds
}
