package pellevan.shared.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The current date and time as text: UTC for events, local with its offset for the client time. */
public final class CurrentDateTime {
    static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public String getValue() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public String getValueWithTimezone() {
        return new SimpleDateFormat(PATTERN + "Z", Locale.US).format(new Date());
    }
}
