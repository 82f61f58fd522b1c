package pellevan.saykit.core

internal class MediationLoadTimeLambda(private val owner: AdManager) {

    suspend fun run() {
        // Only initializeAdUnits is timed. The duration is cut to whole seconds, so 2.9 s logs 2.
        val startedAt = owner.provider.currentDuration.value
        owner.initializeAdUnits()
        val loadTime = owner.provider.timeDiffer.getDiff(startedAt)
        owner.provider.analytics.logEvent(
            name = "sk_mediation_loaded",
            duration = loadTime.inWholeSeconds,
        )
    }
}
