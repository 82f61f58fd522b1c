/*
 * Lets Gson deserialize a JSON array into List<SerializedEntry>.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class SerializedEntryListTypeToken : TypeToken<List<SerializedEntry>>()
