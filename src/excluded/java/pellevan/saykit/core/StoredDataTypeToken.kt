/*
 * Gson TypeToken subclass that keeps StoredData's full type for deserialization.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class StoredDataTypeToken : TypeToken<StoredData>()
