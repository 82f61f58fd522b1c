package pellevan.saykit.core;

/** The logger slice of the container. */
public interface LoggerProvider2 {
    LogSink getLogger();
}
