package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

/**
 * An anonymous subclass keeps the ArrayList<Long?> type argument, so Gson can read it.
 */
class LongListTypeToken2 : TypeToken<ArrayList<Long?>?>()
