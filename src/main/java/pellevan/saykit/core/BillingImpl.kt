package pellevan.saykit.core

import kotlinx.coroutines.launch

/** Purchases as the SDK starts them: the billing connection, made when billing is enabled. */
class BillingImpl(private val app: AppContext) {
    var validationEnabled = false
        private set

    /** Connects to Play Billing when [enabled]; [validate] turns on purchase validation. */
    fun init(enabled: Boolean, validate: Boolean) {
        validationEnabled = validate
        if (!enabled) return
        app.scope.launch(app.dispatchers.background) { app.billingApi.connect() }
    }
}
