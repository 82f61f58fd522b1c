/*
 * Captures StatusPayload as a generic type so Gson can deserialize it.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class StatusTypeToken : TypeToken<StatusPayload>()
