/*
 * Captures the generic List<StatusPayload> type so Gson can handle the list.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class ListTypeToken: TypeToken<List<StatusPayload>>()
