/*
 * Gson type token that captures List<String?> so a JSON array is read back with its element type.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String?>?>()
