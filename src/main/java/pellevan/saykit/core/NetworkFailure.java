package pellevan.saykit.core;

import pellevan.saykit.util.NetworkError;

/**
 * Failed API result holding the requested URL and the error.
 */
public final class NetworkFailure implements ApiResult {

    public final String url;
    public final NetworkError error;

    public NetworkFailure(String str, NetworkError networkError) {
        url = str;
        error = networkError;
    }
}
