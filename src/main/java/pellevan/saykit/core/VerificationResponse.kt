/*
 * Gson fills isAvailable, paymentUrl and status from the JSON keys saypay, url and reason.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

data class VerificationResponse(
    @SerializedName("saypay") val isAvailable: Boolean = false,
    @SerializedName("url") val paymentUrl: String? = null,
    @SerializedName("reason") val status: String? = null,
)
