/*
 * Holds one crash report's time, message, stack trace and both session identifiers, all required,
 * under camelCase Gson keys.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

data class CrashEventPayload(
    @SerializedName("time") val time: String,
    @SerializedName("message") val message: String,
    @SerializedName("stackTrace") val stackTrace: String,
    @SerializedName("session") val session: String,
    @SerializedName("appSession") val appSession: String
)
