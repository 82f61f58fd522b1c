package pellevan.saykit.core;

import pellevan.saykit.util.NetworkError;

/**
 * Failed API result holding the error reply's body and the error.
 */
public final class NetworkFailure implements ApiResult {

    public final String body;
    public final NetworkError error;

    public NetworkFailure(String body, NetworkError error) {
        this.body = body;
        this.error = error;
    }
}
