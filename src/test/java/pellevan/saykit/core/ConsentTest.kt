/*
 * Tests consent storage and the paths that grant consent: the SDK's own dialog, the Google form,
 * SayKit.grantConsent, and the GDPR step that passes consent to AppLovin. Dialogs are launched on
 * Dispatchers.Main, which under Robolectric runs only when the main looper is idled, so each show
 * is followed by idle(). assertGrantedNow checks the timestamp held in memory against the clock
 * and against the stored preference.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.applovin.sdk.AppLovinPrivacySettings
import pellevan.saykit.SayKit

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val app = testContainer()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun assertGrantedNow(storage: ConsentStorage) {
        // Timestamps are in seconds, so the millisecond clock is divided by 1000. The five-second
        // window allows for the grant happening just before this line.
        val now = (System.currentTimeMillis() / 1000).toInt()
        assertTrue(storage.hasConsent)
        assertTrue(storage.timestamp in now - 5..now)
        assertEquals(storage.timestamp, Prefs.getInt("SAYKIT_GDPR_TIMESTAMP"))
    }

    @Test
    fun ownConsentDialogGrantsConsentWithItsTime() {
        // The activity is set up first so the dialog has a screen to appear on.
        Robolectric.buildActivity(Activity::class.java).setup()
        val storage = app.consentStorage()
        // A fresh storage starts with this fixed timestamp, which is also written to the
        // preferences.
        assertEquals(1584621000, storage.timestamp)
        assertEquals(1584621000, Prefs.getInt("SAYKIT_GDPR_TIMESTAMP"))
        CoroutineScope(Dispatchers.Main).launch { app.consentManager().showConsent() }
        idle()
        // The dialog is up, but consent is not yet given until its button is clicked.
        assertFalse(storage.hasConsent)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertGrantedNow(storage)
        assertEquals(1, Prefs.getInt("SAYKIT_GDPR_GRANTED"))
    }

    @Test
    fun dismissedGoogleFormGrantsConsent() {
        Robolectric.buildActivity(Activity::class.java).setup()
        CoroutineScope(Dispatchers.Main).launch { app.consentManager().showGoogleConsent() }
        idle()
        assertGrantedNow(app.consentStorage())
    }

    @Test
    fun storedConsentIsReadByTheNextStart() {
        SayKit.grantConsent()
        // A new AppContext on the same Android context reads consent back from the stored
        // preferences.
        val next = AppContext(app.context).consentStorage()
        assertTrue(next.hasConsent)
        assertEquals(app.consentStorage().timestamp, next.timestamp)
    }

    @Test
    fun gdprStepHandsGivenConsentToAppLovin() {
        // Without consent, gdpr().show leaves AppLovin's user consent unset.
        app.gdpr().show()
        assertFalse(AppLovinPrivacySettings.hasUserConsent(app.context))
        SayKit.grantConsent()
        app.gdpr().show()
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app.context))
    }
}
