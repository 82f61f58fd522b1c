package pellevan.saykit.util

/** An SDK failure reported to the crash reporter, with the place it happened as its message. */
class SayKitThrowable(message: String, cause: Throwable? = null) : Exception(message, cause) {
    constructor(cause: Throwable, message: String) : this(message, cause)
}
