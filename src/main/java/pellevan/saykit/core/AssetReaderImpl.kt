package pellevan.saykit.core

import android.content.Context
import java.io.File
import kotlinx.coroutines.withContext

/** Reads the app's bundled assets (the config and localization files shipped with the game). */
class AssetReaderImpl(val dependencies: AppContext) {
    fun assetExists(name: String): Boolean = dependencies.context.assets.list("")?.contains(name) == true

    suspend fun readAsset(name: String): String = withContext(dependencies.dispatchers.io) {
        dependencies.context.assets.open(name).bufferedReader().use { it.readText() }
    }
}

/** The directory the SDK keeps its files in: the app's files dir. */
class FileLocator(context: Context) {
    val directory: Lazy<File> = lazy { context.filesDir }
}
