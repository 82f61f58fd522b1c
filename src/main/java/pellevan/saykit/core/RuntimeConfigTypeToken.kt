package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

/**
 * Subclassing TypeToken gives Gson RuntimeConfig as a Type at runtime.
 */
internal class RuntimeConfigTypeToken : TypeToken<RuntimeConfig>()
