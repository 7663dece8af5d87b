// Stand-in for android.net.http.AndroidHttpClient (test class path only): SDK 35's android-all lacks it and Volley links
// against it. Volley uses it only on API < 9, so it is never made here.
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        throw new UnsupportedOperationException("AndroidHttpClient is not available");
    }
}
