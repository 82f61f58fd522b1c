package pellevan.shared.util

/** The value as text: `toString()` of it, "null" for null. */
val Any?.asString: String
    get() = toString()
