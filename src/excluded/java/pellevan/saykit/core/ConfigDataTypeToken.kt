/*
 * Subclassing TypeToken keeps ConfigData's full type for Gson at runtime.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class ConfigDataTypeToken : TypeToken<ConfigData>()
