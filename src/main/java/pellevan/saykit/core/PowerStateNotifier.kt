package pellevan.saykit.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager

interface PowerStateSource

interface PowerStateProvider {
    fun getPowerState(): PowerStateSource
}

/** What [ThermalSaveModeMonitor] takes from the container. */
interface ThermalDependencies : PowerStateProvider {
    fun getEventSender(): EventSender
}

/** A thermal status: its name ([status]), its PowerManager level and any details. */
class ThermalState(@JvmField val status: String, @JvmField val level: Int, @JvmField val details: String?)

/** Tells power-save mode changes and thermal status changes (Android 10 and later) to listeners. */
class PowerStateNotifier(private val context: Context) : PowerStateSource {
    private val powerManager: PowerManager get() = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    fun addSaveModeListener(listener: (Boolean) -> Unit) {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = listener(powerManager.isPowerSaveMode)
        }, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
    }

    fun addThermalListener(listener: (ThermalState) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        powerManager.addThermalStatusListener { level ->
            listener(ThermalState(STATUS_NAMES.getOrElse(level) { "unknown" }, level, null))
        }
    }

    private companion object {
        /** The names of PowerManager's THERMAL_STATUS_* levels 0..6. */
        val STATUS_NAMES = listOf("none", "light", "moderate", "severe", "critical", "emergency", "shutdown")
    }
}
