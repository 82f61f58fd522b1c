/*
 * Immutable record of one ad's network, unit type, CPM, optional floor and fetch time, with global
 * and session counts.
 */
package pellevan.saykit.core

import kotlin.time.Duration

internal data class LiveUpdatesAdInfo(
    val network: String,
    val adUnitType: AdUnitType,
    val cpm: Double,
    val floor: Float?,
    val floorIndex: Int?,
    val adFetchTime: Duration?,
    val globalCount: Int,
    val sessionCount: Int,
)
