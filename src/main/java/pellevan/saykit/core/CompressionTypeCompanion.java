package pellevan.saykit.core;

/** The companion of {@link CompressionType}; it has no members. */
public final class CompressionTypeCompanion {
}
