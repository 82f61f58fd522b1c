/*
 * Builds the support page address as an https URL with the path gamesupport and the token as a
 * query parameter, logging the call first. The logger comes from the AppContext given to the
 * constructor.
 */
package pellevan.saykit.core;

import okhttp3.HttpUrl;

public final class SupportPageUrlFactory implements SupportPageUrlCreator, LogSinkProvider {
    public final LogSinkProvider provider;

    public SupportPageUrlFactory(AppContext appContext) {
        this.provider = appContext;
    }

    public final String createUrl(String token) {
        // Only whether the token is null reaches the log; its value is masked as three asterisks.
        getLogger().log("[SupportPageUrlFactory][create] token=" + (token == null ? "null" : "***"));
        return new HttpUrl.Builder().scheme("https").host("studio.example").addPathSegment("gamesupport").addQueryParameter("token", token).build().toString();
    }

    @Override
    public final LogSink getLogger() {
        return this.provider.getLogger();
    }
}
