package pellevan.saykit.core;

import kotlin.enums.EnumEntriesKt;

/**
 * Compression types, each declared with a numeric code from 1 to 3.
 */
public enum CompressionType {
    GZip(1),
    Brotli(2),
    ZStd(3);

    public static final CompressionTypeCompanion Companion;

    /** The code the reply's first four bytes give. */
    public final int value;

    static {
        EnumEntriesKt.enumEntries(new CompressionType[]{GZip, Brotli, ZStd});
        Companion = new CompressionTypeCompanion();
    }

    CompressionType(int i) {
        this.value = i;
    }
}
