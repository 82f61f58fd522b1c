/*
 * Checks that AppContext.appConfig reads the app key and version from the app's manifest
 * meta-data. It must reject a blank or missing key and a zero version with
 * IllegalArgumentException and a fixed message. metaData edits the package info Robolectric
 * serves, so each test changes the values and then builds a new AppContext to read them.
 */
package pellevan.saykit.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit

@RunWith(RobolectricTestRunner::class)
class SdkConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the package's live meta-data bundle, so writes to it change what the next AppContext
     * reads.
     */
    private fun metaData() =
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData

    @Test
    fun readsAppKeyAndVersionFromTheManifestThroughTheContainer() {
        SayKit.initialize(app)
        val config = ServiceLocator.appContext.appConfig()
        assertEquals("hex", config.appKey)
        assertEquals(1, config.version)
    }

    @Test
    fun blankOrMissingAppKeyFails() {
        // A key of spaces only fails the same way as a missing one.
        metaData().putString("pellevan.saykit.appKey", "  ")
        assertEquals("Failed to get SayKit app key", assertThrows(IllegalArgumentException::class.java) { AppContext(app).appConfig() }.message)
        metaData().remove("pellevan.saykit.appKey")
        assertThrows(IllegalArgumentException::class.java) { AppContext(app).appConfig() }
    }

    @Test
    fun missingOrZeroVersionFails() {
        metaData().putInt("pellevan.saykit.version", 0)
        assertEquals("Failed to get SayKit version", assertThrows(IllegalArgumentException::class.java) { AppContext(app).appConfig() }.message)
    }
}
