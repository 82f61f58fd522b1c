/*
 * Gson TypeToken for a list whose element type is unspecified.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class ListOfObjectsToken : TypeToken<List<*>>()
