/*
 * Reports device facts. The name and OS text are fixed when the object is built, while memory and
 * screen size and density are read again on each call.
 */
package pellevan.shared.platform

import android.app.ActivityManager
import android.content.Context
import android.os.Build

/** The device's name, OS, memory and screen, read from the system when asked. */
class SystemInfo(private val context: Context) {
    class Ram(val free: Long, val total: Long)

    class Screen(val width: Int, val height: Int, val dpi: Int)

    val name: String = "${Build.MANUFACTURER} ${Build.MODEL}"
    val os: String = "Android ${Build.VERSION.RELEASE}"

    fun calculateRam(): Ram {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        // availMem and totalMem are in bytes, from the system's memory snapshot at the time of the
        // call.
        return Ram(info.availMem, info.totalMem)
    }

    fun calculateScreen(): Screen {
        val metrics = context.resources.displayMetrics
        return Screen(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi)
    }
}
