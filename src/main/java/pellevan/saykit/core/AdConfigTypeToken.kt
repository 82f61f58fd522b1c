/*
 * Gson type token that captures AdConfig as a full type for Gson calls.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class AdConfigTypeToken : TypeToken<AdConfig>()
