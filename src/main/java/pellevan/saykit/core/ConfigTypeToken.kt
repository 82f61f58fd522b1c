/*
 * Subclassing TypeToken keeps AdConfig's type at runtime for Gson deserialization.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class ConfigTypeToken : TypeToken<AdConfig>()
