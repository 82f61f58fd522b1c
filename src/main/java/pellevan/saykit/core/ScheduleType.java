/*
 * The two kinds of schedule and their string values: "calendar" and "interval".
 */
package pellevan.saykit.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScheduleType {
    Calendar("calendar"),
    TimeInterval("interval");

    /**
     * An EnumEntries list built once from values(), in declaration order.
     */
    public static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public final String value;

    private ScheduleType(String str) {
        this.value = str;
    }
}
