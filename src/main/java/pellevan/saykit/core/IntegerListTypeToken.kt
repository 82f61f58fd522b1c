/*
 * Subclassing TypeToken keeps List<Int> available at runtime, so Gson can deserialize integer
 * lists.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class IntegerListTypeToken : TypeToken<List<@JvmWildcard Int>>()
