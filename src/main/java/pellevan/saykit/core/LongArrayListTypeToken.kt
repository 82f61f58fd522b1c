/*
 * Gson type token that keeps the generic ArrayList<Long?> type for parsing and serializing.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class LongArrayListTypeToken : TypeToken<ArrayList<Long?>?>()
