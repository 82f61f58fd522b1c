/*
 * Captures ConfigPayload as a generic type so Gson can deserialize it.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class ConfigPayloadTypeToken : TypeToken<ConfigPayload>()
