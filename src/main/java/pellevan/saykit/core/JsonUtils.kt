/*
 * Converts values to and from JSON through one shared Gson instance, with static forms for Java
 * callers.
 */
package pellevan.saykit.core

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** JSON through the one Gson instance. */
object JsonUtils : JsonProvider {
    @JvmField
    val gson = Gson()

    @JvmStatic
    @JvmOverloads
    fun toJson(src: Any?, type: Type? = null): String = if (type == null) gson.toJson(src) else gson.toJson(src, type)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)

    @JvmStatic
    fun <T> fromJson(json: JsonElement?, type: Type): T = gson.fromJson(json, type)

    /**
     * The anonymous TypeToken subclass keeps T's generic arguments, such as List<String>, which
     * erasure would otherwise lose.
     */
    inline fun <reified T> fromJson(json: String?): T = gson.fromJson(json, object : TypeToken<T>() {}.type)
}
