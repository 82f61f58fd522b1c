package pellevan.saykit.core;

/** The logger slice of the container. */
public interface LogSinkProvider {
    LogSink getLogger();
}
