/*
 * A calendar entry holding an interval in seconds, read from the key timeInterval.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

internal data class TimeInterval(
    @SerializedName("timeInterval")
    val intervalInSeconds: Double
) : CalendarBase()
