package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

/**
 * Subclassing TypeToken gives Gson SdkConfig2 as a Type at runtime.
 */
internal class SdkConfigTypeToken : TypeToken<SdkConfig2>()
