package pellevan.saykit.core

import kotlinx.coroutines.flow.MutableStateFlow

class TimeSyncCoroutine(
    private val owner: AsyncSource,
    private val collector: MutableStateFlow<Boolean>,
    private val startTime: Long
) {
    suspend fun run() {
        val cached = owner.dependencies.installProvider.install()
        // The flag is raised after install returns, before elapsed time is measured and synced.
        collector.value = true
        val elapsed = owner.dependencies.timeDiffer.getDiff(startTime)
        owner.sync(cached, elapsed)
    }
}
