/*
 * Subclassing TypeToken keeps the Map<String, *> type argument available at runtime for Gson.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class JsonMapTypeToken : TypeToken<Map<String, *>>()
