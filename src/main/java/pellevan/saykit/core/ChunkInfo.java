package pellevan.saykit.core;

/** A chunk: its name, its number and the play time since it started. */
public final class ChunkInfo {
    public final String name;
    public final int number;
    /** A kotlin.time.Duration in its compiled form. */
    public final long duration;

    public ChunkInfo(String name, int number, long duration) {
        this.name = name;
        this.number = number;
        this.duration = duration;
    }
}
