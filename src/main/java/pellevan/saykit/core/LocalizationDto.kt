/*
 * Gson fills this class from the JSON keys hash, language and strings. The strings property
 * returns the same map held in data.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

internal data class LocalizationDto(

    @SerializedName("hash")
    val hash: String,

    @SerializedName("language")
    val language: String,

    @SerializedName("strings")
    val data: Map<String, String>,
) {
    val strings: Map<String, String> get() = data
}
