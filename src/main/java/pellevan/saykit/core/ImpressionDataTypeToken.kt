/*
 * Gives Gson the generic ImpressionLogData type for reading impression JSON.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class ImpressionDataTypeToken : TypeToken<ImpressionLogData>()
