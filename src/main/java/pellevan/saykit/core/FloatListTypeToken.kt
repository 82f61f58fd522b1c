/*
 * Captures List<Float> as a Gson TypeToken so that its generic type survives erasure.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class FloatListTypeToken : TypeToken<List<Float>>()
