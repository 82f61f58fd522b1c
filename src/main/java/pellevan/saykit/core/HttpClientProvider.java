/*
 * Declares one accessor through which an OkHttp client is obtained.
 */
package pellevan.saykit.core;

import okhttp3.OkHttpClient;

public interface HttpClientProvider {
    OkHttpClient getHttpClient();
}
