/*
 * Holds the live interstitial and rewarded ad settings: loader lists, floor lists, payloads and
 * unit ids, with analytics delegated to the AppContext. setLoaders and setFloors replace a list
 * only with non-empty input, and they log the old and new state when the input differs from what
 * was held. getLoaders prefers an explicit loader list and otherwise builds loaders from the unit
 * ids and floors. normalizeUnitIds cleans a raw id list and falls back to a single value.
 */
package pellevan.saykit.core

import pellevan.shared.util.trimOrNullIfBlank

internal class LoaderConfig(
    appContext: AppContext
): LoaderSettings, AnalyticsProvider by appContext {
    var interstitialLoaders: List<AdLoader>? = null
    var rewardedLoaders: List<AdLoader>? = null
    var interstitialFloors: List<Float>? = null
    var rewardedFloors: List<Float>? = null
    var interstitialPayload: String? = null
    var rewardedPayload: String? = null
    var interstitialUnitIds: List<String>? = null
    var rewardedUnitIds: List<String>? = null

    fun setLoaders(
        interstitialLoaders: List<AdLoader>?,
        rewardedLoaders: List<AdLoader>?
    ) {
        // The old values are captured before any assignment so that the logged event can show the
        // previous state.
        val oldInterstitial = this.interstitialLoaders
        val oldRewarded = this.rewardedLoaders

        // Null or empty input leaves the current list in place, so these setters can never clear a
        // list.
        if (!interstitialLoaders.isNullOrEmpty()) {
            this.interstitialLoaders = interstitialLoaders
        }
        if (!rewardedLoaders.isNullOrEmpty()) {
            this.rewardedLoaders = rewardedLoaders
        }

        // For example, if [A] is held, input [A] counts as unchanged, and so does null input,
        // which keeps [A]. Input [B] counts as a change.
        val interstitialChanged = !interstitialLoaders.isNullOrEmpty() && interstitialLoaders != oldInterstitial
        val rewardedChanged = !rewardedLoaders.isNullOrEmpty() && rewardedLoaders != oldRewarded
        if (!interstitialChanged && !rewardedChanged) return

        analytics.logEvent(
            name = "sk_live_ad_unit",
            old = jsonObjectOf(
                "interstitial_loaders" to oldInterstitial,
                "rewarded_loaders" to oldRewarded,
            ),
            new = jsonObjectOf(
                "interstitial_loaders" to this.interstitialLoaders,
                "rewarded_loaders" to this.rewardedLoaders,
            ),
        )
    }

    fun setFloors(
        interstitialFloors: List<Float>?,
        rewardedFloors: List<Float>?,
    ) {
        val oldInterstitial = this.interstitialFloors
        val oldRewarded = this.rewardedFloors

        if (!interstitialFloors.isNullOrEmpty()) {
            this.interstitialFloors = interstitialFloors
        }
        if (!rewardedFloors.isNullOrEmpty()) {
            this.rewardedFloors = rewardedFloors
        }

        val interstitialChanged = !interstitialFloors.isNullOrEmpty() && interstitialFloors != oldInterstitial
        val rewardedChanged = !rewardedFloors.isNullOrEmpty() && rewardedFloors != oldRewarded
        if (!interstitialChanged && !rewardedChanged) return

        analytics.logEvent(
            name = "sk_floor_state",
            old = jsonObjectOf(
                "interstitial_floor" to oldInterstitial,
                "rewarded_floor" to oldRewarded,
            ),
            new = jsonObjectOf(
                "interstitial_floor" to this.interstitialFloors,
                "rewarded_floor" to this.rewardedFloors,
            ),
        )
    }

    override fun getLoaders(adType: AdType): List<AdLoader> {
        return when(adType) {
            // Loaders are built from unit ids only while no loader list is set. The built list is
            // not stored, so it is rebuilt on every call.
            AdType.Interstitial -> interstitialLoaders ?: createUnits(adType)
            AdType.Rewarded -> rewardedLoaders ?: createUnits(adType)
            else -> emptyList()
        }
    }

    private fun createUnits(type: AdType): List<AdLoader> {
        val unitIds = when (type) {
            AdType.Interstitial -> interstitialUnitIds
            AdType.Rewarded     -> rewardedUnitIds
            else                -> null
        } ?: return emptyList()

        if (unitIds.isEmpty()) return emptyList()

        // For example, ids [a, b] with floors [1.0] give a with [1.0] and b with null, and a
        // single id a gets no floors at all.
        val floors = when (type) {
            AdType.Interstitial -> interstitialFloors
            AdType.Rewarded -> rewardedFloors
            else -> null
        }

        // Only the first of several units gets the floors
        return unitIds.mapIndexed { i, unitId ->
            val floor = if (unitIds.size > 1 && i == 0) floors else null
            AdLoader(unitId = unitId, floors = floor)
        }
    }

    companion object {
        fun normalizeUnitIds(
            unitIds: List<String>?,
            value: String?,
        ): List<String>? {
            // Blank ids are dropped and the rest are trimmed, and an empty result counts as
            // absent. So [" x ", " "] gives [x], [" "] with value " y " gives [y], and all-blank
            // input gives null.
            val ids = unitIds?.mapNotNull { it.trimOrNullIfBlank() }?.takeIf { it.isNotEmpty() }
            val fallback = value?.trimOrNullIfBlank()
            return if (ids == null) {
                fallback?.let { listOf(it) }
            } else ids
        }
    }
}
