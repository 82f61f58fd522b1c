/*
 * Captures BillingValidationRequest as a concrete generic type for Gson via a TypeToken subclass.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class ParsedDtoTypeToken : TypeToken<BillingValidationRequest>()
