/*
 * Gives Gson the full AdSettings type, which erasure would otherwise hide.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class AdSettingsToken : TypeToken<AdSettings>()
