/*
 * Gives Gson the generic type Map<String, Any?> for deserializing argument maps.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class ArgumentsTypeToken : TypeToken<Map<String, Any?>>()
