/*
 * Captures ReloadInfo as a Gson type token for typed deserialization.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class ResponseTypeToken : TypeToken<ReloadInfo>()
