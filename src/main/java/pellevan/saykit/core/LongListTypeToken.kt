/*
 * Gson type token for List<Long>, so Gson keeps the generic element type when deserializing.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class LongListTypeToken : TypeToken<List<Long>>() {}
