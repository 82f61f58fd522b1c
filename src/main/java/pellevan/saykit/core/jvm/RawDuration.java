package pellevan.saykit.core.jvm;

/**
 * A Duration that a Java file holds as its raw long (its compiled form), boxed into the
 * compiled-name shim's Duration and back, for the Kotlin code that reads or writes such a field.
 */
public final class RawDuration {
    private RawDuration() {
    }

    public static Duration box(long raw) {
        return Duration.box_impl(raw);
    }

    public static long of(Duration boxed) {
        return boxed.unbox_impl();
    }
}
