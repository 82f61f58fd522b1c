package pellevan.shared.util

val emptyString: String = ""

/** The trimmed text, or null where it is null or blank. */
val String?.trimOrNullIfBlank: String?
    get() = this?.trim()?.takeIf { it.isNotEmpty() }

fun String?.trimOrNullIfBlank(): String? = trimOrNullIfBlank

val String?.orEmpty: String
    @JvmName("orEmpty") get() = this ?: emptyString

fun String?.getOrEmpty(): String = this ?: emptyString
