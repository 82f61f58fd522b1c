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

    static {
        EnumEntriesKt.enumEntries(new CompressionType[]{GZip, Brotli, ZStd});
        Companion = new CompressionTypeCompanion();
    }

    CompressionType(int i) {
    }
}
