/*
 * Gson type token that captures List<String>, so JSON arrays deserialize with their element type.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class NonNullStringListTypeToken : TypeToken<List<String>>()
