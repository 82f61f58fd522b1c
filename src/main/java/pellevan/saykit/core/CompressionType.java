package pellevan.saykit.core;

/**
 * Compression types, each declared with a numeric code from 1 to 3.
 */
public enum CompressionType {
    GZip(1),
    Brotli(2),
    ZStd(3);

    /** The code the reply's first four bytes give. */
    public final int value;

    CompressionType(int value) {
        this.value = value;
    }
}
