/*
 * Carries optional calendar fields for Gson under lower-case JSON keys; every field is nullable,
 * defaults to null and extends CalendarBase.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

public data class Calendar(
    @SerializedName("year") val year: Int? = null,
    @SerializedName("month") val month: Int? = null,
    @SerializedName("day") val day: Int? = null,
    @SerializedName("hour") val hour: Int? = null,
    @SerializedName("minute") val minute: Int? = null,
    @SerializedName("second") val second: Int? = null,
    @SerializedName("weekday") val weekday: Int? = null,
) : CalendarBase()
