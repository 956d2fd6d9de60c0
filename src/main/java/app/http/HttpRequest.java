/*
 * Describes a request as a URL, a method and header pairs; Method.value gives the method's name,
 * for example "POST".
 */
package app.http;

import java.util.Map;

/**
 * An HTTP request for {@link HttpClient} and {@link BlockingHttpClient}.
 */
public interface HttpRequest {

    enum Method {
        GET, POST;

        public String value() {
            return name();
        }
    }

    String url();

    Method method();

    Iterable<Map.Entry<String, String>> headers();
}
