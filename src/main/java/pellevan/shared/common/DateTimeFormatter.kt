package pellevan.shared.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.time.Duration

/** An epoch time as text, in the same UTC form as [CurrentDateTime.getValue]. */
class DateTimeFormatter {
    fun format(time: Duration): String =
        SimpleDateFormat(CurrentDateTime.PATTERN, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(time.inWholeMilliseconds))
}
