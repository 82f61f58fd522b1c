package pellevan.saykit.core

import android.content.SharedPreferences

interface FirstStartSource

/** Whether this is the app's first start with the SDK: true until the next start. */
class FirstStartState(preferences: SharedPreferences) : FirstStartSource {
    @JvmField
    val isFirstStart: Boolean = !preferences.contains(KEY)

    init {
        if (isFirstStart) preferences.edit().putBoolean(KEY, true).apply()
    }

    private companion object {
        const val KEY = "SAYKIT_FIRST_START"
    }
}
