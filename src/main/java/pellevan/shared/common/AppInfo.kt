package pellevan.shared.common

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** The host app's own version, from its package. */
class AppInfo(context: Context) {
    class Version(val code: Int, val name: String)

    val version: Version = context.packageManager.getPackageInfo(context.packageName, 0).let {
        Version(PackageInfoCompat.getLongVersionCode(it).toInt(), it.versionName ?: "")
    }
}
