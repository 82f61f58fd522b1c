package pellevan.saykit.core;

/** Builds the URL of the support page for a token. */
public interface SupportPageUrlCreator {
    String createUrl(String token);
}
