package pellevan.saykit.core

/** The event API under another name. */
interface Analytics : EventLogger

/**
 * Tracks an event by its slots: name, privacy (critical), session, appSession, time,
 * param1..param4, extra, extra2 and tag. The other argument names callers use stand for these
 * slots: value/code/seconds/duration → param1; value2/flag/extraValue/adAge → param2;
 * value3 → param3; message/text/data/place/exceptionTag → extra;
 * details/exceptionMsg/error/reason/errorMessage/stackTrace → extra2. A named alias wins over its slot.
 * Beside data (given, even null), extra is the second text: it goes to extra2.
 */
fun EventLogger.track(
    name: String,
    privacy: Boolean = false,
    session: String? = null,
    appSession: String? = null,
    time: String? = null,
    param1: Long = 0,
    param2: Long = 0,
    param3: Long = 0,
    param4: Long = 0,
    extra: String? = null,
    extra2: String? = null,
    tag: String? = null,
    value: Number? = null,
    code: Number? = null,
    seconds: Number? = null,
    duration: Number? = null,
    value2: Number? = null,
    flag: Number? = null,
    extraValue: Number? = null,
    adAge: Number? = null,
    value3: Number? = null,
    message: String? = null,
    text: String? = null,
    data: String? = NO_DATA,
    place: String? = null,
    exceptionTag: String? = null,
    details: String? = null,
    exceptionMsg: String? = null,
    error: String? = null,
    reason: String? = null,
    errorMessage: String? = null,
    stackTrace: String? = null,
) = (this as EventTracker).track(
    name,
    privacy,
    session,
    appSession,
    time,
    (value ?: code ?: seconds ?: duration)?.toLong() ?: param1,
    (value2 ?: flag ?: extraValue ?: adAge)?.toLong() ?: param2,
    value3?.toLong() ?: param3,
    param4,
    message ?: text ?: data.takeIf { it != NO_DATA } ?: place ?: exceptionTag ?: extra.takeIf { data == NO_DATA },
    details ?: exceptionMsg ?: error ?: reason ?: errorMessage ?: stackTrace ?: extra2 ?: extra.takeIf { data != NO_DATA },
    tag,
)

/** [track]'s data when none is given. */
private const val NO_DATA = "\u0000"
