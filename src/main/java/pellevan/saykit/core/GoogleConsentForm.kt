/*
 * Wraps a UMP ConsentForm and keeps toString from printing the form itself.
 */
package pellevan.saykit.core

import com.google.android.ump.ConsentForm

internal data class GoogleConsentForm(val form: ConsentForm) {

    override fun toString(): String = "GoogleConsentForm(form=ConsentForm)"
}
