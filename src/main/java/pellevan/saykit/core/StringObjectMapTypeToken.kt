/*
 * Captures the generic Map<String, Any?> type at runtime for Gson.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class StringObjectMapTypeToken : TypeToken<Map<String, Any?>>()
