package pellevan.saykit.core

// Suspend predicate that passes when the given flag is false
internal val negateBoolean: suspend (Boolean) -> Boolean = { !it }
