/*
 * Wraps the generic type List<ListItem> in a subclass so Gson can read the type argument at
 * runtime, which it otherwise loses to erasure.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class ItemListTypeToken : TypeToken<List<ListItem>>()
