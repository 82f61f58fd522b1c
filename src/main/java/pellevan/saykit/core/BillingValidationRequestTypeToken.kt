/*
 * Gson TypeToken subclass that keeps BillingValidationRequest's type for deserialization.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class BillingValidationRequestTypeToken : TypeToken<BillingValidationRequest>()
