package io.growing.marketing.api.http;

import java.util.Map;

/**
 * What HttpClient sends: the url, the method, the body (null when there is none), its content type
 * and the extra headers.
 */
public class HttpRequest {
    private final String url;
    private final String method;
    private final String body;
    private final String contentType;
    private final Map<String, String> headers;

    public HttpRequest(String url, String method, String body, String contentType, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.contentType = contentType;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
