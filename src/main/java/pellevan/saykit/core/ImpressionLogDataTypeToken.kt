/*
 * A Gson type token that captures ImpressionLogData as a generic type.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class ImpressionLogDataTypeToken : TypeToken<ImpressionLogData>()
